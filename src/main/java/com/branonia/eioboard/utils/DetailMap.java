package com.branonia.eioboard.utils;

import java.util.HashMap;

/*
This class is used to deserialize maps using the simple framework (see MapConverter).
 */
public class DetailMap extends HashMap<String, String> {
}

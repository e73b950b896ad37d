package com.branonia.eioboard.utils;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transformer;

/*
This converter allows serialisation and deserialisation of generic maps.
 */
public class MapConverter implements Converter<DetailMap> {

    private Transformer transformer;

    public MapConverter(){

        //Create the transformer
        transformer = new Transformer(new RegistryMatcher());
    }

    //This method takes an Input XML node and turns it into a DetailMap
    public DetailMap read(InputNode node) throws Exception {

        //Create the output map
        DetailMap nMap = new DetailMap();

        //Loop through all the values for the map
        InputNode inSub;
        while((inSub = node.getNext()) != null){
            String val = inSub.getValue();
            if(val != null && !val.isEmpty()) {
                nMap.put(inSub.getName(), val);
            }
        }
        return nMap;
    }

    //This method converts a DetailMap into an OutputNode
    public void write(OutputNode node, DetailMap map) throws Exception {

        //Loop through the nodes and add each one as a child to the current one
        for(String key : map.keySet()){
            node.getChild(key).setValue(map.get(key));
        }
        node.commit();
    }
}

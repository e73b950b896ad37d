package com.branonia.eioboard.utils;

import java.util.Map;

public class SQLUtils {

    private static String paramFormat = "@%s=%s";


    //Builds a stored procedure call populated with the given params
    public static String buildSP(String procedureName, Map<String, Object> params){

        String executionString = "";
        for(String key : params.keySet()) {

            //Get the current value from the parameter
            Object currentParam = params.get(key);

            //Build the parameter assignment
            String paramAssignment;
            if(currentParam == null) {
                paramAssignment = String.format(paramFormat, key, "NULL");
            } else if(currentParam instanceof Number) {
                paramAssignment = String.format(paramFormat, key, currentParam.toString());
            } else {
                paramAssignment = String.format(paramFormat, key, quoteLiteral(currentParam.toString()));
            }

            //Determine if this is the first parameters
            if(executionString.isEmpty()) {
                executionString = "Exec " + procedureName + " ";
                executionString += paramAssignment;
            } else {
                executionString += ", " + paramAssignment;
            }
        }

        //If it's empty (no params) add the EXEC path
        if(executionString.isEmpty()) {
            executionString = "Exec " + procedureName;
        }

        //Return the final SQL value
        return executionString;
    }

    //Wraps a value in quotes as a string literal, doubling any embedded quotes
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}

package com.branonia.eioboard.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class PolygonUtils {

    private static List<Line> getPolygonLines(List<Point> points){

        //Get a list of lines
        List<Line> lines = new ArrayList<Line>();

        //If we have more than 2 points
        if(points.size() > 2){

            //Create lines between each point
            for(int i = 0; i < points.size(); i++){

                //Identify the index we're looking for (the last point connects back to the first)
                int index = i + 1;
                if(index > points.size() - 1){
                    index -= points.size();
                }

                //Add a new line between the points
                lines.add(new Line(points.get(i), points.get(index)));
            }
        }

        return lines;
    }

    //Determines if there are intersecting lines in the specified polygon
    public static boolean hasIntersectingLines(List<Point> pointSet){

        //Count the number of intersecting points
        int numIntersect = 0;

        //Get the lines from the points if it's a polygon
        List<Line> lines = getPolygonLines(pointSet);
        if(lines.size() > 2){

            //Loop through the lines to see if they intersect
            for(int i = 0; i < lines.size(); i++){
                for(int j = 0; j < lines.size(); j++){
                    if(i != j && lines.get(i).intersects(lines.get(j))){

                        //Increase the number of intersections
                        numIntersect++;
                    }
                }
            }
        } else {

            //Return early, we don't have enough points to make an area
            return false;
        }

        return numIntersect > 0;
    }

    //Determines if one polygon intersects the other
    public static boolean intersectsPolygon(List<Point> polygonOne, List<Point> polygonTwo){

        //Get the lines from the points
        List<Line> polyOneLines = getPolygonLines(polygonOne);
        List<Line> polyTwoLines = getPolygonLines(polygonTwo);

        //Loop through the lines to see if the lines from one polygon intersect another
        for(Line polyOneLine : polyOneLines){
            for(Line polyTwoLine : polyTwoLines){
                if(polyOneLine.intersects(polyTwoLine)){
                    return true;
                }
            }
        }

        return false;
    }

    //Determines if any vertex of the first polygon lies inside the second
    public static boolean insidePolygon(List<Point> polygonOne, List<Point> polygonTwo){
        //Loop each vertex of the first polygon
        for(Point p1 : polygonOne){
            boolean result = false;

            //Ray casting: count the edges crossed by a ray from the vertex
            for (int i = 0, j = polygonTwo.size() - 1; i < polygonTwo.size(); j = i++) {
                Point p2 = polygonTwo.get(i);
                Point p3 = polygonTwo.get(j);

                if ((p2.y > p1.y) != (p3.y > p1.y) && (p1.x < (double) (p3.x - p2.x) * (p1.y - p2.y) / (p3.y - p2.y) + p2.x)) {

                    //Toggle the current result
                    result = !result;
                }
            }

            //If one of the vertices are inside the other polygon
            if(result){
                return true;
            }
        }

        return false;
    }

    private static class Line {

        private Point vertexOne;
        private Point vertexTwo;

        public Line(Point vertexOne, Point vertexTwo){
            this.vertexOne = vertexOne;
            this.vertexTwo = vertexTwo;
        }

        public boolean intersects(Line lineTwo){
            long x1 = vertexOne.x;
            long x2 = vertexTwo.x;
            long x3 = lineTwo.getVertexOne().x;
            long x4 = lineTwo.getVertexTwo().x;

            long y1 = vertexOne.y;
            long y2 = vertexTwo.y;
            long y3 = lineTwo.getVertexOne().y;
            long y4 = lineTwo.getVertexTwo().y;

            long d = (x1-x2)*(y3-y4) - (y1-y2)*(x3-x4);
            if (d == 0) return false;

            long xi = ((x3-x4)*(x1*y2-y1*x2)-(x1-x2)*(x3*y4-y3*x4))/d;
            long yi = ((y3-y4)*(x1*y2-y1*x2)-(y1-y2)*(x3*y4-y3*x4))/d;

            //Intersections on a shared vertex don't count
            if((xi == x1 && yi == y1) || (xi == x2 && yi == y2) || (xi == x3 && yi == y3) || (xi == x4 && yi == y4)){
                return false;
            }

            if(((xi >= x1 && xi <= x2) || (xi <= x1 && xi >= x2)) && ((yi >= y1 && yi <= y2) || (yi <= y1 && yi >= y2)) &&
                    ((xi >= x3 && xi <= x4) || (xi <= x3 && xi >= x4)) && ((yi >= y3 && yi <= y4) || (yi <= y3 && yi >= y4))) {
                return true;
            }

            return false;
        }

        public Point getVertexOne(){
            return vertexOne;
        }

        public Point getVertexTwo(){
            return vertexTwo;
        }
    }
}

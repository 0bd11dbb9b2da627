/*
 * Mutable record for one game entry, created and filled by GameParser from a game element; its
 * status is then replaced with a GameHelper install state.
 */
package com.caltedex.simplehall.model;

public class GameData{
	//Bean 
	//==============================字段================================
	public  int status = 1;
    public  String text;
    public  int id;
    public  String imageURL;
    public  String mainActivity ;
    public  int packageVersion ;
    /**
     * The default is kept only for instances not filled by GameParser, which always overwrites it
     * from the "file" attribute.
     */
    public  String downloadURL ="http://static.hall.vendor.example/downloads/android/App_V2.0.apk";
    public  String packageName = "";
    
    public boolean downloading;
    public int rate; 
}

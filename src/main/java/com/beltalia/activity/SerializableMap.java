/*
 * Holds a two-level map, string keys down to lists of CinemaPlanBean, behind a Serializable type
 * so the whole map can travel as one serializable value; this works only if the map and the beans
 * themselves serialize.
 */
package com.beltalia.activity;

import com.beltalia.json.CinemaPlanBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

class SerializableMap implements Serializable{
	private static final long serialVersionUID = 230921320950174685L;
	private Map<String, Map<String, List<CinemaPlanBean>>> mapofallplans;   
	 public SerializableMap(Map<String, Map<String, List<CinemaPlanBean>>> mapofallplans) {   
	  super();   
	  this.mapofallplans = mapofallplans;   
	 }   
	 public Map<String, Map<String, List<CinemaPlanBean>>> getMapofallplans() {  
	  return mapofallplans;   
	 }   
	 public void setMapofallplans(Map<String, Map<String, List<CinemaPlanBean>>> mapofallplans) {   
	  this.mapofallplans = mapofallplans;   
	 }   
}

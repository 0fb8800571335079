/*
 * Holds one named series of integer samples, a flag telling whether it is drawn as on/off data,
 * and an end-reached marker. Values are appended until the caller sets endReached, after which
 * shiftAllValuesLeftByAndAdd scrolls the buffer in place without growing it. Clear and reset empty
 * the list and drop the marker.
 */
package com.ralronix.wally.src;

import java.util.ArrayList;

public class GraphInfo {
	
	private String name;
	private boolean isBoolean;
	private ArrayList<Integer> value;
	private boolean endReached = false;
	
	public GraphInfo(String name, boolean isBoolean){
		this.name = name;
		this.isBoolean = isBoolean;
		this.endReached = false;
		
		this.value = new ArrayList<Integer>();
	}
	
	public String getName(){
		return this.name;
	}
	
	public void reset(){
		this.clear();
	}
	
	public void setEndReached(boolean state){
		endReached = state;
	}
	
	public boolean isEndReached(){
		return endReached;
	}
	
	public void add(int value){
		this.value.add(value);
	}
	
	public boolean isBoolean(){
		return this.isBoolean;
	}
	
	public int get(int i){
		return this.value.get(i);
	}
	
	public void add(ArrayList<Integer> values){
		for (int value: values)
			this.value.add(value);
	}
	
	public void setAll(ArrayList<Integer> values){
		this.value = values;
	}
	
	public int size(){
		return this.value.size();
	}
	
	/**
	 * Example with velocity 2 and [a,b,c,d,e]: the copy loop gives [c,d,e,d,e], then the last two
	 * slots become newValue, giving [c,d,e,n,n]; velocity 0 changes nothing.
	 */
	public void shiftAllValuesLeftByAndAdd(int velocity, int newValue){
		int i,z;
		
		// move left
		for (i = 0; velocity != 0 && i < this.size() - velocity; i+= velocity)
			for (z = 0; z < velocity; z++)
				if (i + velocity + z < this.value.size())
					this.value.set(i + z, this.value.get(i + velocity + z));
		// add new
		
		if (velocity != 0)
			for (i = this.size() - velocity; i < this.size(); i++)
				if (this.size() - velocity > 0)
					this.value.set(i, newValue);
	}
	
	public Integer remove(int i){
		return this.value.remove(i);
	}
	
	public void clear(){
		this.value.clear();
		this.endReached = false;
	}
}

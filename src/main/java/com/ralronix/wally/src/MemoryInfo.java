/*
 * Holds three memory figures as boxed Double values set once in the constructor and exposed
 * through getters only, so an instance never changes after creation.
 */
package com.ralronix.wally.src;

class MemoryInfo {
	
	
	private Double availableMemory; 
	private Double totalMemory;
	private Double percMemory; 
	
	
	public MemoryInfo(Double availableMemory, Double totalMemory, Double percMemory){
		this.availableMemory = availableMemory; 
		this.totalMemory = totalMemory;
		this.percMemory = percMemory; 			
	}

	
	public Double getAvailableMemory(){ 
		return this.availableMemory;
	}
	
	public Double getPercMemory(){
		return this.percMemory;
	}

	public Double getTotalMemory(){
		return this.totalMemory;
	}
	
}

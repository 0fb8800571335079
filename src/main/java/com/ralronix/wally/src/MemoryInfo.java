package com.ralronix.wally.src;

/**
 * Holds memory figures as given, without computing or checking them.
 */
class MemoryInfo {
	
	
	private Double avaiableMemory; 
	private Double totalMemory;
	private Double percMemory; 
	
	
	/**
	 * Values are stored as passed, and null is accepted.
	 */
	public MemoryInfo(Double avaiableMemory, Double totalMemory, Double percMemory){
		this.avaiableMemory = avaiableMemory; 
		this.totalMemory = totalMemory;
		this.percMemory = percMemory; 			
	}

	
	public Double getAvaiableMemory(){ 
		return this.avaiableMemory;
	}
	
	public Double getPercMemory(){
		return this.percMemory;
	}

	public Double getTotalMemory(){
		return this.totalMemory;
	}
	
}

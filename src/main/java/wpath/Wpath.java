package wpath;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Wraps a path string; only the constructors and setPath check that it exists, while toParent and
 * changeExtension replace it unchecked.
 */
public class Wpath {

	File filepath;
	String path;
	
	/**
	 * @throws FileNotFoundException
	 */
	public Wpath(String pathname) throws FileNotFoundException {
		if(!new File(pathname).exists()){
			throw new FileNotFoundException("File "+pathname+" does not exists.");
		}
		this.path = pathname;
	}
	/**
	 * Leaves the path empty with no existence check, so later calls see an empty path.
	 */
	public Wpath(){
		this.path = "";
	}
	public Wpath(File path) throws FileNotFoundException{
		if(!path.exists()){
			throw new FileNotFoundException("File "+path.getAbsolutePath()+" does not exists.");
		}
		this.path = path.getAbsolutePath();
	}
	
	public boolean exist(){
		// Refreshes the cached File, since path may have changed since it was last built.
		this.filepath = new File(this.path); 
		if(this.filepath.exists()){
			return true;
		}
		return false;
	}
	
	public String getPath(){
		return this.path;
	}
	public String getName(){
		File f = new File(this.path);
		return f.getName();
	}
	public String getNameNoExtension(){
		File f = new File(this.path);
		String name = f.getName();
		// Scans from the end so only the last dot counts: "a.tar.gz" gives "a.tar". A name without
		// a dot is returned whole.
		for(int i=name.length()-1;i>=0;i--){
			if(name.charAt(i)=='.'){
				return name.substring(0,i);
			}
		}
		return f.getName();
	}
	
	/**
	 * @throws FileNotFoundException
	 */
	public void setPath(String pathname) throws FileNotFoundException {
		if(!new File(pathname).exists()){
			throw new FileNotFoundException("File "+pathname+" does not exists.");
		}
		this.path = pathname;
	}
	
	/**
	 * File has a parent or not.
	 * @return File has a parent
	 */
	public boolean hasParent(){
		if(new File(this.path).getParent()!=null){
			return true;
		}
		return false;
	}
	/**
	 * Goes to parent
	 * @return Parent path
	 */
	public String toParent(){
		// Captured before path is overwritten; at a root both are null, leaving path null.
		String safe = new File(this.path).getParent();
		this.path = new File(this.path).getParent();
		return safe;
	}
	
	/**
	 * Returns content of directory.
	 * @return Content of directory
	 * @throws FileNotFoundException
	 * @throws NotADirectoryException
	 */
	public File[] listFiles() throws FileNotFoundException, NotADirectoryException {
		if(!this.exist()){
			throw new FileNotFoundException("File "+this.path+" does not exists.");
		}
		File f = new File(this.path);
		if(!f.isDirectory()){
			throw new NotADirectoryException(this.path+" is not a directory.");
		}
		File[] orgres = f.listFiles();
		return orgres;
	}
	
	/**
	 * List files according to specified extensions.
	 * extension ".*" is for all
	 * extension ". " is for all folders
	 * @param extension extension to list
	 * @return files
	 * @throws FileNotFoundException
	 * @throws NotADirectoryException
	 */
	public File[] listFiles(String[] extension) throws FileNotFoundException, NotADirectoryException {
		if(!this.exist()){
			throw new FileNotFoundException("File "+this.path+" does not exists.");
		}
		File f = new File(this.path);
		if(!f.isDirectory()){
			throw new NotADirectoryException(this.path+" is not a directory.");
		}
		File[] orgres = f.listFiles();
		
		// remove unwanted file extensions
		Wpath entry = new Wpath();
		int count=0;
		boolean matched;
		// The first pass nulls rejected entries and counts kept ones, so the second pass can size
		// the result exactly and keep the listing order.
		for(int i=0;i<orgres.length;i++){
			entry = new Wpath(orgres[i]);
			matched = false;
			for(int j=0;j<extension.length;j++){
				// ".*" matches everything, ". " matches only directories, and other entries are
				// compared with the lowercased extension, so filters must be lowercase and include
				// the dot, as in ".txt".
				if(extension[j].equals(".*")||
						entry.getExtension().equals(extension[j])||
						((extension[j].equals(". ")) && (entry.isDirectory()))){
					matched = true;
					count++;
					break;
				}
			}
			if(!matched){
				orgres[i]=null;
			}
		}
		File[] res = new File[count];
		int tmpc = 0;
		for(int i=0;i<orgres.length;i++){
			if(orgres[i]!=null){
				res[tmpc]=orgres[i];
				tmpc++;
			}
		}
		return res;
	}
	/**
	 * Set new extension of file. Actually it changes save path.
	 * @param extension New path extension.
	 */
	public void changeExtension(String extension){
		String tmppath = this.getPathNoExtension();
		this.path = tmppath+extension;
		this.filepath = new File(this.path);
	}

	/**
	 * Returns extension of file.
	 * @return File extension.
	 */
	public String getExtension(){
		// Scans the name only, so a dot in a parent folder such as "dir.v1/file" gives no
		// extension.
		String name = this.getName();
		for(int i=name.length()-1;i>=0;i--){
			if(name.charAt(i)=='.'){
				return name.substring(i,name.length()).toLowerCase();
			}
		}
		return "";
	}
	
	/**
	 * Returns extension without '.'. 
	 * @return extension without '.'
	 */
	public String getExtensionNoPoint(){
		String ext = getExtension();
		// Drops the leading dot: ".txt" gives "txt"; with no extension the result is empty.
		if(ext.contains(".")) return ext.substring(1);
		return "";
	}
	
	/**
	 * Lists folder.
	 * @return Folders
	 * @throws FileNotFoundException
	 * @throws NotADirectoryException
	 */
	public File[] listFolders() throws FileNotFoundException, NotADirectoryException {
		if(!this.exist()){
			throw new FileNotFoundException("File "+this.path+" does not exists.");
		}
		File f = new File(this.path);
		if(!f.isDirectory()){
			throw new NotADirectoryException(this.path+" isn't a directory.");
		}
		// Directories are copied into cres first, then trimmed to the exact count c.
		File[] orgres = f.listFiles(),cres;
		cres = new File[orgres.length];
		int c = 0;
		for(int i=0;i<orgres.length;i++){
			if(orgres[i].isDirectory()){
				cres[c] = orgres[i];
				c++;
			}
		}
		File[] results = new File[c];
		for(int i=0;i<c;i++){
			results[i]=cres[i];
		}
		return results;
	}
	
	/**
	 * @return	real path without extension. 
	 */
	public String getPathNoExtension(){
		if(this.hasParent()){
			// Rebuilds the path with the platform separator, since getParent drops the trailing
			// one.
			return new File(this.path).getParent()+File.separatorChar+this.getNameNoExtension();
		}
		return this.getNameNoExtension();
	}

	public File getFile(){
		return new File(this.path);
	}
	public boolean isDirectory(){
		return this.getFile().isDirectory();
	}
}

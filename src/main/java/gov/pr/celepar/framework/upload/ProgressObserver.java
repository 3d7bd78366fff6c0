/*
 * Receives upload progress as byte increments and the current file's name.
 */
package gov.pr.celepar.framework.upload;

public interface ProgressObserver {
	
	void updateBytesRead(long bytes);
	void setFileName(String name);
	
}

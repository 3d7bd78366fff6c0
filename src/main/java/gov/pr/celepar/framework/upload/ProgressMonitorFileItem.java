/*
 * Disk-backed upload item that reports progress: the constructor passes the file name to the
 * observer, and the stream it returns wraps the item's stream so each write adds its byte count to
 * the observer after the bytes reach the underlying stream.
 */
package gov.pr.celepar.framework.upload;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * Item de upload gravado em disco que informa ao {@link ProgressObserver} o nome do arquivo e cada
 * byte gravado.
 */
public class ProgressMonitorFileItem extends DiskFileItem {

	private static final long serialVersionUID = 1L;

	/**
	 * transient, so it is not serialized with the item; a deserialized item has a null observer.
	 */
	private transient ProgressObserver observer;

	public ProgressMonitorFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
			int sizeThreshold, File repository, ProgressObserver observer) {
		super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
		this.observer = observer;
		// Plain form fields have no file name, so only file items set the observer's file name.
		if (fileName != null) {
			observer.setFileName(fileName);
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new FilterOutputStream(super.getOutputStream()) {
			@Override
			public void write(int b) throws IOException {
				out.write(b);
				observer.updateBytesRead(1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				// Counts len, not b.length: writing 100 bytes from offset 10 of a 4096-byte buffer
				// adds 100.
				observer.updateBytesRead(len);
			}
		};
	}
}

/*
 * Creates commons-fileupload disk items that all report to one observer, which publishes the
 * request's upload statistics as session attributes under ProgressUploadFilter.* keys. The
 * constructor takes the container temp directory and the total length from the content-length
 * header. The first createItem call builds the observer, whose constructor resets every statistic
 * in the session. The observer sums the byte increments it receives and, at most about once per
 * 950 ms, writes bytes read, percent, speed, elapsed and remaining time, with sizes formatted by
 * bestMatch.
 */
package gov.pr.celepar.framework.upload;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.log4j.Logger;

public class ProgressMonitorFileItemFactory extends DiskFileItemFactory{

	private static Logger log = Logger.getLogger(ProgressMonitorFileItem.class);
	
	private File tempDir;
	private HttpServletRequest request;
	/**
	 * Stays 0 when the header is missing; it counts the whole multipart body, not only file
	 * contents, and marks 100% for progress.
	 */
	private long requestLength;
	private SessionUpdatingProgressObserver observer = null;
	
	public ProgressMonitorFileItemFactory(HttpServletRequest request){
		this.tempDir = (File)request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
		this.request = request;
		
		String contentLength = request.getHeader("content-length");
		
		if (contentLength!=null) {
			// A non-numeric header makes parseLong throw NumberFormatException out of the
			// constructor.
			requestLength = Long.parseLong(contentLength.trim());
		}
		
		if(log.isInfoEnabled()){
			log.info("Fazendo upload de arquivo no caminho: " + tempDir);
			log.info("Tamanho total do request: " + requestLength);
		}
	}
	
	/**
	 * Created on first use and then shared, so all items of one request feed the same totals.
	 */
	public SessionUpdatingProgressObserver getObserver(){
		if (observer == null) {
			observer = new SessionUpdatingProgressObserver();
		}
		return observer;
	}
	
	@Override
	public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
		// Passed with tempDir to every item as the size threshold.
		int sizeThreshold = 2048;
		
		return new ProgressMonitorFileItem(fieldName, contentType,
		isFormField, fileName, sizeThreshold,
		tempDir, getObserver());
	}
	
	public class SessionUpdatingProgressObserver implements ProgressObserver{
		
		private String fileName;
		private long bytesRead = 0;
		private long bulk = 0;
		/**
		 * Both clocks start when the observer is built, that is at the first createItem.
		 */
		private long inicioUpload = System.currentTimeMillis();
		private long lastUpdate = System.currentTimeMillis();
		
		public SessionUpdatingProgressObserver() {
			this.fileName = "";
			if(request != null) {
				HttpSession session = request.getSession();
				session.setAttribute("ProgressUploadFilter.FileName", fileName);
				session.setAttribute("ProgressUploadFilter.FileSize", bestMatch(requestLength));
				session.setAttribute("ProgressUploadFilter.BytesRead", bestMatch(0D));
				session.setAttribute("ProgressUploadFilter.Progress", 0L);
				session.setAttribute("ProgressUploadFilter.Speed", "");
				session.setAttribute("ProgressUploadFilter.ElapsedTime", "");
				session.setAttribute("ProgressUploadFilter.RemainingTime", "");
			}
		}
		
		public void setFileName(String fileName) {
			if(request != null){
				HttpSession session = request.getSession();
				session.setAttribute("ProgressUploadFilter.FileName", fileName);
			}
		}
		
		/**
		 * Example: deltas totalling 4096 bytes over 1000 ms give 4096 B/s, shown as 4.0 KBytes/s;
		 * with 512000 of 1024000 bytes read, progress is 50 and remaining time is 512000/4096 =
		 * 125 s, shown as 00:02:05.
		 */
		public void updateBytesRead(long delta) {
			long now = System.currentTimeMillis();
			long timeDelta = now - this.lastUpdate;
			
			bulk += delta;
			
			// Calls within 950 ms of the last flush only grow bulk, so bytes of the last partial
			// window are not written until a later call crosses the threshold.
			if (timeDelta > 950){
				bytesRead += bulk;
				
				if(log.isDebugEnabled()){
					log.debug("Atualizando as informações de Download: " + bytesRead + " bytes.");
				}
				
				if(request != null){
					HttpSession session = request.getSession();
					
					//Velocidade bytes/s
					double velocidade = (double) (bulk*1000) / timeDelta;
					session.setAttribute("ProgressUploadFilter.BytesRead", bestMatch(bytesRead));
					// Integer percent, truncated; 0 when the request length is unknown.
					session.setAttribute("ProgressUploadFilter.Progress", requestLength > 0 ? bytesRead * 100 / requestLength : 0L);
					session.setAttribute("ProgressUploadFilter.Speed", bestMatch(velocidade)+"/s");
					
					// traz o tempo decorrido já formatado.
					long tempo = now - inicioUpload;
					long hora = tempo / (1000*60*60);
					long minuto = tempo / (1000*60);
					long segundo = tempo / 1000;
					
					// Hours wrap at 24; 3723000 ms gives 01:02:03.
					hora = (hora % 24);
					minuto = minuto % 60;
					segundo = segundo % 60;
					
					String horaStr = hora < 10 ? "0" + hora : "" + hora;
					String minutoStr = minuto < 10 ? "0" + minuto : "" + minuto;
					String segundoStr = segundo < 10 ? "0" + segundo : "" + segundo;
					
					session.setAttribute("ProgressUploadFilter.ElapsedTime", horaStr + ":" + minutoStr + ":" + segundoStr);

					// traz estimativa de tempo já formatado.
					tempo = (long) ((requestLength - bytesRead) / velocidade);
					hora = tempo / (3600);
					minuto = tempo / (60);
					segundo = tempo;
					
					hora = (hora % 24);
					minuto = minuto % 60;
					segundo = segundo % 60;
					
					horaStr = hora < 10 ? "0" + hora : "" + hora;
					minutoStr = minuto < 10 ? "0" + minuto : "" + minuto;
					segundoStr = segundo < 10 ? "0" + segundo : "" + segundo;
					
					session.setAttribute("ProgressUploadFilter.RemainingTime", horaStr + ":" + minutoStr + ":" + segundoStr);					
				}
				
				//Zera válvula
				bulk = 0;
				// Resetting bulk here makes the next speed cover only the new window.
				this.lastUpdate = System.currentTimeMillis();
			}
		}
		
		private String bestMatch(double bytesRead){
			double valor = bytesRead;
			
			String unidade = "Bytes";
			
			// Each step divides by 1024 only while the value exceeds 1024, so 1536 gives 1.5
			// KBytes but exactly 1048576 gives 1024.0 KBytes.
			if (valor > 1024){
				valor = valor / 1024;
				unidade = "KBytes";
				
				if (valor > 1024) {
					valor = valor / 1024;
					unidade = "MBytes";
					
					if (valor > 1024) {
						valor = valor / 1024;
						unidade = "GBytes";
					}
				}
			}
			
			String result = Double.toString(valor);
			int pos = result.indexOf(".");
			if (pos >= 0) {
				// Keeps at most three digits after the point, truncating rather than rounding.
				result = result.substring(0, Math.min(pos+4, result.length()));
			}
			
			return result + " " + unidade;
		}
		
	}
	
}

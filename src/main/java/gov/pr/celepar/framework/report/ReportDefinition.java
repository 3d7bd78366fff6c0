/*
 * Holds a compiled Jasper report file, a parameter map seeded with the base directory, and a row
 * list that subclasses fill through the abstract execute and the protected setList. It renders
 * that list as PDF, HTML, XLS or CSV. Each output method first checks that the list is not empty,
 * wraps it in a new ReportDS and fills the report with the shared parameter map. When the list is
 * empty, nothing is filled: the PDF buffer is null, the string outputs are "", and streams are
 * neither written nor closed.
 */
package gov.pr.celepar.framework.report;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Descricao: define o que é ou deve ter um relatorio.
 */
public abstract class ReportDefinition implements Serializable {

  private static final long serialVersionUID = -6080729157153817010L;
  
  /**
   * Only the second constructor sets this, replacing a null argument with an empty map;
   * getFilterParameter reads it.
   */
  protected HashMap filterParameters;

  /**
   * Passed to every fill; the constructors always put BASE_DIR into it.
   */
  private HashMap<Object, Object> jasperParameters = new HashMap<Object, Object>();

  /**
   * Starts empty, so every output method produces nothing until a subclass supplies rows.
   */
  private ArrayList list = new ArrayList();

  private File jasperFile;

  private String pathBaseDir;

  public static final String JASPER_PARAM_BASE_DIR = "BASE_DIR";

  /**
   * Session key under which the HTML exports store the image map that the exporter fills.
   */
  public static final String HTTP_SESSION_PARAM_IMG_MAP = "IMAGES_MAP";

  

  /**
   * Leaves filterParameters unset.
   */
  public ReportDefinition(File jasperFile, String pathBaseDir) {
    this.jasperFile = jasperFile;
    putJasperParameter(JASPER_PARAM_BASE_DIR, pathBaseDir);
    this.pathBaseDir = pathBaseDir;
  }

  public ReportDefinition(HashMap filterParameters, File jasperFile,
      String pathBaseDir) {
    this.filterParameters = (filterParameters == null) ? new HashMap()
        : filterParameters;
    this.jasperFile = jasperFile;
    putJasperParameter(JASPER_PARAM_BASE_DIR, pathBaseDir);
    this.pathBaseDir = pathBaseDir;
  }

  public ArrayList getList() {
    return list;
  }

  /**
   * A null argument is ignored and the previous list is kept, so list is never null.
   */
  protected void setList(ArrayList listMap) {
    if (listMap != null) {
      this.list = listMap;
    }
  }

  public boolean isEmpty() {
    return this.list.isEmpty();
  }

  /**
   * JasperRunManager loads, fills and exports the report in one call from the file path; the
   * result is null when there are no rows.
   */
  public byte[] getBufferPdf() throws Exception {
    byte[] buffer = null;
    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      buffer = JasperRunManager.runReportToPdf(jasperFile.getPath(),
          jasperParameters, dataSource);
    }
    return buffer;
  }

  /**
   * The target is path + separator + name, so "/tmp" and "a.pdf" give "/tmp/a.pdf" on Unix; no
   * file is written when there are no rows.
   */
  public void salvarArquivoPdf(String path, String nomeArquivo) throws Exception {
    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      JasperRunManager.runReportToPdfFile(jasperFile.getPath(),
          path+File.separator+nomeArquivo, jasperParameters, dataSource);
    }
  }

  public String getBufferHtml(HttpServletRequest request) throws Exception {
    StringBuffer sbuffer = new StringBuffer("");

    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(jasperFile
          .getPath());

      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
          jasperParameters, dataSource);

      // A new map is created on every call and replaces any earlier one in the session, so only
      // the latest HTML export's images stay reachable.
      Map imagesMap = new HashMap();

      request.getSession().setAttribute(HTTP_SESSION_PARAM_IMG_MAP, imagesMap);

      JRHtmlExporter exporter = new JRHtmlExporter();

      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);
      exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
      // The exporter puts this prefix before each image name in the generated img src attributes.
      exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
          "LoadImageJasperHtml?image=");

      exporter.exportReport();

    }

    return sbuffer.toString();
  }

  /**
   * Closes outputStream after exporting, so the caller must not write to it again; with no rows
   * the stream is left open and empty.
   */
  public void gerarRelatorioHtml(HttpServletRequest request,
      OutputStream outputStream) throws Exception {
    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(jasperFile
          .getPath());

      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
          jasperParameters, dataSource);

      Map imagesMap = new HashMap();

      request.getSession().setAttribute(HTTP_SESSION_PARAM_IMG_MAP, imagesMap);

      JRHtmlExporter exporter = new JRHtmlExporter();

      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
      exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
      exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
          "LoadImageJasperHtml?image=");

      exporter.exportReport();

      outputStream.flush();
      outputStream.close();

    }
  }

  public void gerarRelatorioXls(OutputStream outputStream) throws Exception {
    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(jasperFile
          .getPath());
      
      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
          jasperParameters, dataSource);
      
      JRXlsExporter exporter = new JRXlsExporter();
      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
      // False puts all pages into a single sheet instead of one sheet per page.
      exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
      
      exporter.exportReport();
      
      outputStream.flush();
      outputStream.close();
      
    }
  }

  /**
   * The CSV text is built in a StringBuffer and returned whole; with no rows it returns "".
   */
  public String getBufferCsv() throws Exception {
    StringBuffer sbuffer = new StringBuffer("");

    if (!list.isEmpty()) {
      ReportDS dataSource = new ReportDS();
      dataSource.setList(list);

      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(jasperFile
          .getPath());

      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
          jasperParameters, dataSource);

      JRCsvExporter exporter = new JRCsvExporter();

      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);

      exporter.exportReport();
    }

    return sbuffer.toString();
  }

  /**
   * Subclasses build the rows here, normally through setList, and may add parameters; no method of
   * this class calls it.
   */
  public abstract void execute() throws Exception;

  /**
   * Null keys are dropped silently; an existing key is overwritten, which lets a subclass replace
   * BASE_DIR.
   */
  protected void putJasperParameter(Object key, Object value) {
    if (key != null) {
      this.jasperParameters.put(key, value);
    }
  }

  /**
   * Returns "" for a null or absent key, otherwise the value's toString; for example, an Integer 5
   * gives "5".
   */
  protected String getFilterParameter(String key) {
    String parameter = "";

    if ((key != null) && (this.filterParameters.containsKey(key))) {
      parameter = this.filterParameters.get(key).toString();
    }

    return parameter;
  }

  public String getPathBaseDir() {
    return pathBaseDir;
  }

  /**
   * Changes only what getPathBaseDir returns; the BASE_DIR Jasper parameter keeps the value set by
   * the constructor.
   */
  public void setPathBaseDir(String pathBaseDir) {
    this.pathBaseDir = pathBaseDir;
  }

}

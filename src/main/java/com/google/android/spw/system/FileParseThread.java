/*
 * Parses one document off the UI thread and reports each stage to a Handler by message code: 2 at
 * the start, 4 with the chosen DocumentReader before parsing, then 0 with the model or 1 with the
 * error. The reader is chosen by file extension. When a parse throws, parseFile may set one retry
 * flag and call itself from its finally block, so the next attempt uses another reader or stream
 * mode. Only a call that ends with no retry flag set sends the final message, tells
 * SharedReaderManager on success and clears the thread's fields.
 */
package com.google.android.spw.system;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.spw.fc.ReaderException;
import com.google.android.spw.fc.doc.CSVReader;
import com.google.android.spw.fc.doc.DOCReader;
import com.google.android.spw.fc.doc.DOCXReader;
import com.google.android.spw.fc.doc.TXTReader;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.hslf.exceptions.EncryptedPowerPointFileException;
import com.google.android.spw.fc.pdf.PDFReader;
import com.google.android.spw.fc.ppt.PPTReader;
import com.google.android.spw.fc.ppt.PPTXReader;
import com.google.android.spw.fc.xls.XLSReader;
import com.google.android.spw.fc.xls.XLSXReader;

import manager.SharedReaderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileParseThread extends Thread {

    /**
     * handleMessage is called on this directly, so the handler's code runs on this thread. It is
     * set to null once the final message is sent.
     */
    public Handler handler;
    public String filePath;
    public ReaderControl control;
    /**
     * Passed only to the CSV and plain-text readers.
     */
    public String encoding;
    
    // retry flags, set when a parse attempt fails
    public boolean needParsePptByPptx = false;
    /**
     * Makes the next DOCX or XLSX attempt read by stream, and is cleared as soon as that reader is
     * built.
     */
    public boolean needParseByStream = false;
    /**
     * Switches the next .xls or .xlt attempt from XLSReader to XLSXReader, and is cleared before
     * that reader is built.
     */
    public boolean needParseXlsxByStream = false;
    /**
     * Requested of the DOCX reader, together with stream mode, after a malformed-XML or
     * unbound-prefix error.
     */
    public boolean needFilterStream = false;
    /**
     * Counts the retries already made. A failure while it is 1 or more ends in an error.
     */
    public int parseErrorRetryTimes = 0;
    
    public FileParseThread(ReaderControl control, Handler handler,
			String filePath, String encoding) {
		this.control = control;
		this.handler = handler;
		this.filePath = filePath;
		this.encoding = encoding;
	}

	@Override
	public void run() {
        Message message = new Message();
        // 2: parsing started
        message.what = 2;
        handler.handleMessage(message);
        // Resets these flags so that leftover state cannot steer the first attempt.
        needParsePptByPptx = false;
        needParseByStream = false;
		needFilterStream = false;
		parseErrorRetryTimes = 0;
        parseFile();
    }
    
    public void parseFile() {
        DocumentReader reader = null;
        // Every path that sends this message first sets it to 0 or 1. When a retry is scheduled it
        // stays at 3 and is never delivered.
        Message message = new Message();
        // 3: dismiss the loading dialog
        message.what = 3;
        try {
            Log.d("FileReaderThread_97", "doParseFile parseErrorRetryTimes = "
            		+ parseErrorRetryTimes + ", filePath = " + filePath);
        	// Extensions are matched case-insensitively, so "Report.DOCX" selects DOCXReader.
        	String lowerFilePath = filePath.toLowerCase();
            if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".dot")) {
            	reader = new DOCReader(control, filePath);
            } else if (lowerFilePath.endsWith(".docx") || lowerFilePath.endsWith(".dotx") ||
            		lowerFilePath.endsWith(".dotm")) {
            	reader = new DOCXReader(control, filePath, needParseByStream, needFilterStream);
            	// The stream flag applies to this one attempt only and is cleared once the reader
            	// holds it.
            	if (needParseByStream) {
            		needParseByStream = false;
            	}
            } else if (lowerFilePath.endsWith(".csv")) {
            	reader = new CSVReader(control, filePath, encoding);
            } else if (lowerFilePath.endsWith(".txt")) {
            	reader = new TXTReader(control, filePath, encoding);
            } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlt")) {
            	if (needParseXlsxByStream) {
            		needParseXlsxByStream = false;
            		reader = new XLSXReader(control, filePath, needParseByStream);
            		if (needParseByStream) {
            			needParseByStream = false;
            		}
            	} else {
            		reader = new XLSReader(control, filePath);
            	}
            } else if (lowerFilePath.endsWith(".xlsx") || lowerFilePath.endsWith(".xltx") ||
            		lowerFilePath.endsWith(".xltm") || lowerFilePath.endsWith(".xlsm")) {
            	reader = new XLSXReader(control, filePath, needParseByStream);
            	if (needParseByStream) {
            		needParseByStream = false;
            	}
            } else if (!((lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pot") || lowerFilePath.endsWith(".pps")) && !needParsePptByPptx)) {
            	if ((lowerFilePath.endsWith(".pptx") || lowerFilePath.endsWith(".pptm") ||
            			lowerFilePath.endsWith(".potx") || lowerFilePath.endsWith(".potm") ||
            			lowerFilePath.endsWith(".ppsx") || lowerFilePath.endsWith(".ppsm")) 
            			|| ((lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pot") || lowerFilePath.endsWith(".pps")) && needParsePptByPptx)) {
            		needParsePptByPptx = false;
            		reader = new PPTXReader(control, filePath);
            	} else if (lowerFilePath.endsWith(".pdf")) {
            		reader = new PDFReader(control, filePath);
            	} else {
            		reader = new TXTReader(control, filePath, encoding);
            	}
            } else {
            	reader = new PPTReader(control, filePath);
            }
            // The reader is handed over before getModel, so the handler can store it and a back
            // press can abort it while the parse blocks.
            Message msgModel = new Message();
            msgModel.obj = reader;
            // 4: hand the reader over
            msgModel.what = 4;
            handler.handleMessage(msgModel);
            
            // Blocks until the whole model is built. Anything thrown lands in the catch blocks
            // below.
            Object model = reader.getModel();
            message.obj = model;
            // 0: model loaded
            message.what = 0;
        } catch (OutOfMemoryError e) {
        	// Memory exhaustion is never retried: the flags are cleared and the error is reported.
        	Log.d("FileReaderThread_97", "doParseFile OutOfMemoryError or AbortReaderError = " + e.getMessage());
        	needParsePptByPptx = false;
        	needParseByStream = false;
			needFilterStream = false;
			parseErrorRetryTimes = 0;
            // 1: error
            message.what = 1;
            message.obj = e;
        } catch (AbortReaderError e) {
        	// Listed before Throwable so that an abort is reported at once and never reaches the
        	// retry logic.
        	Log.d("FileReaderThread_97", "doParseFile OutOfMemoryError or AbortReaderError = " + e.getMessage());
        	needParsePptByPptx = false;
        	needParseByStream = false;
			needFilterStream = false;
			parseErrorRetryTimes = 0;
            message.what = 1;
            message.obj = e;
        } catch (Throwable e) {
        	Log.d("FileReaderThread_97", "doParseFile Exception parseErrorRetryTimes = "
        			+ parseErrorRetryTimes + ", error = " + e.getMessage());
        	
        	// The count is 0 on a first failure and 1 after one retry, so at most two attempts are
        	// made before the error is delivered.
        	if (parseErrorRetryTimes >= 1) {
        		needParsePptByPptx = false;
        		needParseByStream = false;
    			needFilterStream = false;
    			parseErrorRetryTimes = 0;
                message.what = 1;
                message.obj = e;
                Log.d("FileReaderThread_97", "doParseFile Exception retry over more times, HANDLER_MESSAGE_ERROR");
        	} else if (e instanceof EncryptedPowerPointFileException) {
                message.what = 1;
                message.obj = e;
                Log.d("FileReaderThread_97", "doParseFile Exception need HANDLER_MESSAGE_ERROR");
        	} else {
                String errorMessage = e.getMessage();
        		// For example, an .xls file that fails in XLSReader with "Invalid header
        		// signature" sets needParseXlsxByStream, and the retry takes the XLSXReader
        		// branch.
        		if (reader != null && reader instanceof XLSReader && 
        				errorMessage != null && errorMessage.contains("Invalid header signature")) {
	            	needParseXlsxByStream = true;
        		} else if (reader != null && reader instanceof PPTReader) {
					File file = new File(filePath);
	            	// An empty file skips the check and goes straight to the PPTX retry.
	            	if (file.length() > 0) {
	            		try (FileInputStream fis = new FileInputStream(file)){
	        				byte[] bs = new byte[16];
	        				fis.read(bs);
	        				// The first 8 of the 16 bytes read are decoded little-endian and
	        				// compared with a fixed signature.
	        				long encrypt = LittleEndian.getLong(bs, 0);
	        				// OLE2 header: treated as an encrypted office file
	        				if (encrypt == 0xe11ab1a1e011cfd0L) {
	        					message.what = 1;
	        	                message.obj = new ReaderException("Cannot process encrypted office file");
	        					// Returning here still runs the finally block, which delivers this
	        					// error because no retry flag is set on this path.
	        					return;
	        				}
	        			} catch (IOException e1) {
	        				// A read failure is only logged, and the file then gets the PPTX
	        				// retry.
	        				e1.printStackTrace();
	        			}
					}
					needParsePptByPptx = true;
					Log.d("FileReaderThread_97", "doParseFile Exception PPTReader, needParsePptByPptx");
				} else if (errorMessage != null) {
					// For DOCX or XLSX, a bad header signature turns on stream mode. For DOCX
					// alone, malformed XML or an unbound prefix turns on both stream mode and
					// filtering.
					if (errorMessage.contains("Invalid header signature")
							&& (reader != null && (reader instanceof DOCXReader || reader instanceof XLSXReader))) {
						Log.d("FileReaderThread_97", "doParseFile Exception Invalid header signature, DOCXReader or XLSXReader needParseByStream");
						needParseByStream = true;
					} else if (errorMessage.contains("not well-formed")
							&& (reader != null && (reader instanceof DOCXReader))) {
						Log.d("FileReaderThread_97", "doParseFile Exception not well-formed, DOCXReader needParseByStream and needFilterStream");
						needParseByStream = true;
						needFilterStream = true;
					} else if (errorMessage.contains("unbound prefix")
							&& (reader != null && (reader instanceof DOCXReader))) {
						Log.d("FileReaderThread_97", "doParseFile Exception unbound prefix, DOCXReader retry with needFilterStream");
						needParseByStream = true;
						needFilterStream = true;
					} else {
		                // Any other message ends in an error without a retry.
		                message.what = 1;
		                message.obj = e;
		                Log.d("FileReaderThread_97", "doParseFile Exception need HANDLER_MESSAGE_ERROR");
					}
				} else {
	                // A throwable with no message can't be classified, so it is reported as it is.
	                message.what = 1;
	                message.obj = e;
	                Log.d("FileReaderThread_97", "doParseFile Exception need HANDLER_MESSAGE_ERROR");
				}
        	}
        } finally {
			Log.d("FileReaderThread_97", "doParseFile finally parseErrorRetryTimes = "
					+ parseErrorRetryTimes + ", needParseByStream = " + needParseByStream + ", needParsePptByPptx = " + needParsePptByPptx);
            // Each retry branch adds one to the count and re-enters parseFile from inside this
            // finally block, so attempts nest on the stack and this call returns without sending
            // anything.
            if (needParsePptByPptx) {
            	parseErrorRetryTimes++;
            	parseFile();
            } else if (needParseByStream) {
            	parseErrorRetryTimes++;
            	parseFile();
            } else if (needParseXlsxByStream) {
            	parseErrorRetryTimes++;
            	parseFile();
            } else {
	            if (handler != null) {
	                if (message.what == 0) {
	                	// The shared manager hears of success before the handler receives code 0.
	                	SharedReaderManager.instance.onParseSuccess();
	                }
	                handler.handleMessage(message);
	                handler = null;
	            }
	            // References are dropped once the outcome is delivered.
	            control = null;
	            encoding = null;
	            filePath = null;
            }
        }
    }
}

/*
 * Contract for one format's parser. getModel builds the document model, while abortReader and
 * dispose let another thread stop it and release it during a parse.
 */
package com.google.android.spw.system;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

import java.io.File;
import java.io.IOException;

public interface DocumentReader {

	Object getModel() throws Exception;
	
	ReaderControl getControl();

	boolean isAborted();
	
	void backReader()throws InvalidFormatException, IOException;

	boolean isReaderFinish();
	
	boolean searchContent(File file, String query) throws InvalidFormatException, IOException;
	
	void abortReader();

	void dispose();
}

/*
 * Formats trace entries as XML through a template Reporter and, on init, writes a companion root
 * document whose DOCTYPE declares the log as an external entity, so the fragment-only log parses
 * as one document. The constructor fails unless the template path names an existing file.
 */
package com.wm.util;

import com.wm.util.template.Reporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

public class XMLTrace extends Trace
{
	private static String XML_HDR = "<?xml version=\"1.0\" standalone=\"yes\"?>\n";
	private static String XMLDOCTYPE  = "\n<!DOCTYPE IS_LOG [\n<!ENTITY e1 SYSTEM \"";
	private static String XMLDOCTYPE2 = "\">\n]>\n\n<IS_LOG>\n&e1;\n</IS_LOG>\n";

	private Reporter reporter;

	public XMLTrace(String dictionaryFile, String outputFile, String outputTemplateFile, Properties props)
		throws FileNotFoundException, Exception {
		super(dictionaryFile, outputFile, props);
		File f = new File(outputTemplateFile);
		// The Reporter gets the template's bare name and its absolute parent directory separately.
		if(f.isFile()){
			reporter = new Reporter(f.getName(), new File(f.getAbsoluteFile().getParent()));
		}else{
			throw new FileNotFoundException(outputTemplateFile);
		}
	}

	protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg)
	{
		// An entry is written only when its severity is at or below the level and its facility is
		// set.
		if( severity <= this.getLevel() ){
			if (this.isFacilitySet(facility)){
				try{
					Values out = new Values();
					out.put( "errorCode", Integer.toString(code) );
					out.put( "severity", getSeverityAsStr(severity) );
					out.put( "facility", facilityMsg );
					out.put( "errorMsg", msg );
					out.put( "time", getDateStamp() );
                                        if(reporter != null)
                                            reporter.reportToOutput(out, log);
				}catch(Exception e){}
			}
		}
	}

	protected void writeInitLine(){
        // create root document in order to make logfile parseable
		if(getOutFileCreated()){
			createRootDoc();
		}
	}

	private void createRootDoc(){
		try{
			File f = new File(getLogFile());
			StringBuffer rootDoc = new StringBuffer(f.getName());
			// For a log named trace.log the root document is rootDoctrace.log in the same
			// directory, overwritten each time.
			rootDoc.insert(0,"rootDoc");
			FileOutputStream fo = new FileOutputStream(new File(f.getParent(), rootDoc.toString()), false );
			fo.write(XML_HDR.getBytes());
			// The entity points at "./" plus the log name, so both files must stay together.
			fo.write((XMLDOCTYPE + "./"+f.getName() + XMLDOCTYPE2).getBytes());
			fo.close();
		}catch(Exception e){}
	}
}

/*
 * Command-line runner for checks over many files. The constructor lists the files under a path
 * that match a filter. getOperation turns an action name into an Operation. execute calls apply on
 * that operation once per listed file. main chains these steps in order, then prints the
 * operation's summary and the elapsed time.
 */
package de.lanritro.integration.util.batch;

import de.lanritro.integration.util.FSUtils;
import de.lanritro.integration.util.batch.operations.CCBReaderWithoutIdentifiers;
import de.lanritro.integration.util.batch.operations.CheckActionSetOnTransfer;
import de.lanritro.integration.util.batch.operations.CheckConditions;
import de.lanritro.integration.util.batch.operations.CheckConfigFiles;
import de.lanritro.integration.util.batch.operations.CheckForSameConditions;
import de.lanritro.integration.util.batch.operations.CheckLog4jProblem;
import de.lanritro.integration.util.batch.operations.CheckMergeInputs;
import de.lanritro.integration.util.batch.operations.CheckProcessLabels;
import de.lanritro.integration.util.batch.operations.CheckXmlAction;
import de.lanritro.integration.util.batch.operations.ComplexConditionCheck;
import de.lanritro.integration.util.batch.operations.Operation;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Takes a list of files as input and passes any specified operations on 
 * these files. 
 */
                                          
public class BatchProcessor {
    
    /**
     * These are the action names accepted as the third command-line argument; getOperation maps
     * each one to its Operation class.
     */
    private final static String CHECK_CONDITIONS = "checkConditions";
    private final static String CHECK_PROCESS_LABELS = "checkProcessLabels";
    private final static String CHECK_SAME_CONDITIONS = "checkSameConditions";
    private final static String CHECK_CCB_WRITER = "checkCCBWriter";
    private final static String CHECK_CONF_FILES = "checkConfFiles";
    private final static String CHECK_TRANSFER_ACTION = "checkTransferAction";
    private final static String CHECK_MERGE_INPUTS = "checkMergeInputs";
    private final static String CHECK_XML_ACTION = "checkXMLAction";
    private final static String CHECK_LOG4J = "checkLog4j";
    private final static String CHECK_CONDITIONS_2 = "checkConditions2";//ComplexConditionCheck
    
    /**
     * Raw list of File objects, fixed when the processor is constructed.
     */
    private List files;
    
    /** Creates a new instance of BatchProcessor */
    public BatchProcessor(String path, String filter) {
        System.out.println("path: " + path);
        System.out.println("filter: " + filter);
        // Arrays.asList wraps the returned array in a fixed-size list.
        files = Arrays.asList(FSUtils.deepListFiles(path, filter));
        System.out.println("Checking " + files.size() + " files....");
    }
    
    /** Applies a certain operation on each file */
    public void execute(Operation operation) {
        // Files are handed to the operation in list order. An exception thrown by apply stops the
        // remaining files.
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            File file = (File)iter.next();
            operation.apply(file);
        }
    }
    
    private Operation getOperation(String action){
    	// A missing action (null) selects CheckProcessLabels. An unknown name throws here, after
    	// the files were already listed but before any is processed.
    	if(action == null || action.equals(CHECK_PROCESS_LABELS)){
    		return new CheckProcessLabels();
    	}else if(action.equals(CHECK_CONDITIONS)){
    		return new CheckConditions();
    	}else if (action.equals(CHECK_SAME_CONDITIONS)){
    		return new CheckForSameConditions();
    	}else if (action.equals(CHECK_CCB_WRITER)){
    		return new CCBReaderWithoutIdentifiers();
    	}else if (action.equals(CHECK_CONF_FILES)){
    		return new CheckConfigFiles();
    	}else if (action.equals(CHECK_TRANSFER_ACTION)){
    		return new CheckActionSetOnTransfer();
    	}else if (action.equals(CHECK_MERGE_INPUTS)){
    		return new CheckMergeInputs();
    	}else if (action.equals(CHECK_XML_ACTION)){
    		return new CheckXmlAction();
    	}else if (action.equals(CHECK_LOG4J)){
    		return new CheckLog4jProblem();
    	}else if (action.equals(CHECK_CONDITIONS_2)){
    		return new ComplexConditionCheck();
    	}else{
    		throw new RuntimeException ("Action " + action + " not supported!");
    	}
    }
    
    /**
    * The main method
    * Usage: BatchProcessor [path] [filter] [action]
    * filter: *.wrf, *.ccb (a filter starting with "." gets a leading "*")
    **/
    public static void main(String[] args) {
        String filter = null;
        String action = null;
        // The filter is the second argument. A leading dot gets a star added, so ".wrf" becomes
        // "*.wrf".
        if (args.length > 1) {
            filter = args[1];
            if(filter.startsWith(".")){
            	filter = "*".concat(filter);
            }
        }
        if (args.length > 2) {
            action = args[2];
        }
        
        // The start time is taken before the file listing, so the printed time includes listing as
        // well as processing.
        long startTime = System.currentTimeMillis();
        
        // args[0], the root path, must always be given; the filter and action are optional.
        BatchProcessor processor = new BatchProcessor(args[0], filter);
        Operation op = processor.getOperation(action);
        processor.execute(op);
        // The summary is printed only after every file has been passed to the operation.
        System.out.println(op.summary());
        System.out.println("Processed in " + (System.currentTimeMillis()-startTime) + "ms.");
    }
    
    
}

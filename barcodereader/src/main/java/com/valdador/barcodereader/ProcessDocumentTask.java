package com.valdador.barcodereader;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.SourceFile;
import com.valdador.barcodereader.support.task.Task;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>ProcessDocumentTask</code> is implementation of <code>Task</code> interface.
 * An instance of this class should be used to process one source document. It describes 
 * and executes steps needed to process document and put it's pages into destination directories.
 * Main steps of <code>ProcessDocumentTask</code> are:
 * <ul>
 *  <li>open a source document</li>
 *  <li>read and decode barcodes from document's pages</li>
 *  <li>classify document pages</li>
 *  <li>copy document's pages to corresponding destinations</li>
 * </ul>
 * 
 */
public class ProcessDocumentTask implements Task<Void> {
    
    private static final Logger logger = LoggerFactory.getLogger(ProcessDocumentTask.class);
    
    private final Context context;
    private final Unit unit;
    private final SourceFile documentFile;
    
    /**
     * Constructs a task to process specified document file with specified unit 
     * and provided application context.
     * 
     * @param documentFile source file
     * @param unit unit the document belongs to
     * @param context application context
     * 
     * @throws NullPointerException if documentFile, unit or context is null
     */
    public ProcessDocumentTask(SourceFile documentFile, Unit unit, Context context) {
        Validate.notNull(documentFile);
        Validate.notNull(unit);
        Validate.notNull(context);
        this.documentFile = documentFile;
        this.unit = unit;
        this.context = context;
    }

    @Override
    public Void execute() throws Exception {
        // Declared outside the try so finally can close it; it stays null when readDocument fails,
        // and then nothing is closed.
        Document document = null;
        Multimap<DocumentClass, ClassifiedDocument> classifiedDocuments = null;
        
        try {
            // Steps run in order: read, resolve barcodes on the document, classify, write pages,
            // run success actions. Any exception before the actions jumps to the error actions,
            // and files already written by earlier destinations stay.
            document = context.documentHandler().readDocument(documentFile);
            
            context.barcodeResolver().resolveBarcodes(document, unit.getBarcodePatterns());
            
            classifiedDocuments = classifyDocuments(document);
            
            copyDocumentsToDestination(classifiedDocuments);
            
            Action.ActionContext actionContext = new Action.ActionContext(documentFile, classifiedDocuments, context);
            
            for (Action action : unit.getSuccessActions()) {
                // A failing success action is only logged; the remaining actions still run and no
                // error action is triggered.
                try {
                    logger.info("Executing success action [{}]...", action);
                    action.executeAction(actionContext);
                } catch (Exception e) {
                    logger.warn("Success action [{}] threw exception", action, e);
                }
            }
        } catch (Exception e) {
            logger.error("Error", e);
            // Error actions always get a null classified map, even when the failure happened after
            // classification.
            Action.ActionContext actionContext = new Action.ActionContext(documentFile, null, context);
            // Error action failures are also only logged, so execute returns normally after a
            // processing error.
            for (Action action : unit.getErrorActions()) {
                try {
                    logger.info("Executing error action [{}]...", action);
                    action.executeAction(actionContext);
                } catch (Exception ex) {
                    logger.warn("Error action [{}] threw exception", action, ex);
                }
            }
        } finally {
            // Runs on both paths; an IOException from close is logged and not rethrown.
            if (document != null) {
                try {
                    document.close();
                } catch (IOException e) {
                    logger.error("Error closing document [{}]", document, e);
                }
            }
        }
        return null;
    }
    
    /**
     * Classifies document pages to document classes.
     * 
     * @param document document whose pages should be classified
     * @return map of classified documents grouped by document class
     */
    private Multimap<DocumentClass, ClassifiedDocument> classifyDocuments(Document document) {
        logger.info("Start classifying pages of document [{}] to document's classes", document); 
        long started = System.currentTimeMillis();
        DocumentClassClassifier classifier = context.documentClassClassifier();
        
        // ArrayListMultimap keeps duplicates and insertion order, so pages classified twice into
        // one class are written twice.
        Multimap<DocumentClass, ClassifiedDocument> classifiedDocuments = ArrayListMultimap.create();
        
        // Single classes come first, then class sets; a class present in both gets entries from
        // each.
        for (DocumentClass documentClass : unit.getClasses()) {
            classifiedDocuments.putAll(documentClass, classifier.classifyDocumentPages(document, 
                                                                                         documentClass));
        }
        
        for (DocumentClassSet documentClassSet : unit.getClassSets()) {
            Multimap<DocumentClass, ClassifiedDocument> classified 
                        = classifier.classifyDocumentPages(document, documentClassSet);
            // A set classification can yield several classes at once, so its whole multimap is
            // merged.
            classifiedDocuments.putAll(classified);
        }
        
        logger.info("Classification of document pages [{}] finished in {} [ms]", document,
                (System.currentTimeMillis() - started));
        return classifiedDocuments;
    }
    
    /**
     * Copy document pages to destinations associated with document classes.
     * 
     * @param classifiedDocumentsMap map of classified documents grouped by class
     * @throws IOException when I/O error occurs during document read or write
     */
    private void copyDocumentsToDestination(Multimap<DocumentClass, ClassifiedDocument> classifiedDocumentsMap)
            throws IOException {
        // Each class writes all its documents to its own destination, using the handler and
        // original source file.
        for (DocumentClass documentClass : classifiedDocumentsMap.keySet()) {
            Destination destination = documentClass.getDestination();
            for (ClassifiedDocument document : classifiedDocumentsMap.get(documentClass)) {
                // A new Properties per document keeps index values of one document from leaking
                // into the next.
                Properties properties = new Properties();
                fillProperties(properties, document);
                destination.writeTo(document, properties, context.documentHandler(), 
                                                    documentFile);
            }
        }
    }
    
    private void fillProperties(Properties properties, ClassifiedDocument document) {
        for (IndexValue<?> index : document.getIndexesValues()) {
            // Index names are the property keys; if two indexes share a name, the later value
            // wins.
            properties.setProperty(index.getIndex().getName(), index.getStringValue());
        }
    }
    
    @Override
    public String toString() {
        return "ProcessDocumentTask(" + documentFile + ", " + unit.getName() + ")";
    }
}

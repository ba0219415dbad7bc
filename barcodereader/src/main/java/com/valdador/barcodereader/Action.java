package com.valdador.barcodereader;

import com.google.common.collect.Multimap;
import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.file.SourceFile;

import org.apache.commons.lang3.Validate;

/**
 * The <code>Action</code> interface should be implemented by class that implements
 * some final executions of successful or failed processing of <code>SourceFile</code>s.
 */
public interface Action {

    /**
     * Executes action. This method is invoked after a source file of a {@link Unit} was
     * processed, when action is defined as one of its success or error actions.
     * 
     * @param context {@link ActionContext} instance
     * @throws Exception when error occurred during action execution
     */
    public void executeAction(ActionContext context) throws Exception;

    /**
     * The <code>ActionContext</code> holds required information such as 
     * source file, classified documents and application context.
     */
    public static class ActionContext {
        
        private SourceFile sourceFile;
        private Multimap<DocumentClass, ClassifiedDocument> classifiedDocuments;
        private Context context;
        
        public ActionContext(SourceFile sourceFile, Multimap<DocumentClass, ClassifiedDocument> classifiedDocuments, 
                                                                                                Context context) {
            // Only the source file and context are required; classifiedDocuments may be null,
            // since ProcessDocumentTask passes null when it builds the context for error actions.
            Validate.notNull(sourceFile);
            Validate.notNull(context);
            this.sourceFile = sourceFile;
            // The map reference is kept as passed, so actions see the same multimap the task
            // classified and wrote to destinations.
            this.classifiedDocuments = classifiedDocuments;
            this.context = context;
        }
        
        /**
         * Gets SourceFile being processed.
         * 
         * @return source file
         */
        public SourceFile getSourceFile() {
            return sourceFile;
        }
        
        /**
         * Gets collection of documents that was classified before successful action 
         * execution. This method may return null, when action is error action.
         */
        public Multimap<DocumentClass, ClassifiedDocument> getClassifiedDocuments() {
            // Success actions always get a non-null map, possibly empty; error actions always get
            // null.
            return classifiedDocuments;
        }
        
        /**
         * Gets application context.
         * 
         * @return application context
         */
        public Context getContext() {
            return context;
        }
    }
}

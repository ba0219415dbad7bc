package com.valdador.barcodereader;

import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.document.DocumentHandler;

import org.apache.commons.lang3.Validate;

/**
 * The <code>Context</code> class represents application context. It keeps instances of 
 * application logic components like <code>BarcodeResolver</code> and shares them between 
 * classes.
 */
public class Context {

    /**
     * All three start null; each accessor throws IllegalStateException until its matching register
     * method is called.
     */
    private DocumentHandler documentHandler;
    private BarcodeResolver barcodeResolver;
    private DocumentClassClassifier documentClassClassifier;

    /**
     * Gets registered {@link DocumentHandler} instance.
     * 
     * @return registered document handler
     * @throws IllegalStateException when document handler is not registered 
     */
    public DocumentHandler documentHandler() {
        // The exception message names the missing component class, e.g. the DocumentHandler type.
        Validate.validState(this.documentHandler != null, "[%s] component not registered!", 
                                                            DocumentHandler.class.getName());
        return documentHandler;
    }

    /**
     * Registers a document handler.
     * 
     * @param documentHandler document handler
     */
    public void registerDocumentHandler(DocumentHandler documentHandler) {
        // Null is accepted here and only fails later in the accessor; a second call replaces the
        // earlier handler.
        this.documentHandler = documentHandler;
    }

    /**
     * Gets registered {@link BarcodeResolver} instance.
     * 
     * @return registered barcode resolver
     * @throws IllegalStateException when barcode resolver isn't registered 
     */
    public BarcodeResolver barcodeResolver() {
        Validate.validState(this.barcodeResolver != null, "[%s] component not registered!", 
                                                            BarcodeResolver.class.getName());
        return barcodeResolver;
    }

    /**
     * Registers a barcode resolver.
     * 
     * @param barcodeResolver barcode resolver
     */
    public void registerBarcodeResolver(BarcodeResolver barcodeResolver) {
        this.barcodeResolver = barcodeResolver;
    }

    /**
     * Gets registered {@link DocumentClassClassifier} instance.
     * 
     * @return registered document class classifier
     * @throws IllegalStateException when document class classifier isn't registered 
     */
    public DocumentClassClassifier documentClassClassifier() {
        Validate.validState(this.documentClassClassifier != null, "[%s] component not registered!", 
                                                            DocumentClassClassifier.class.getName());
        return documentClassClassifier;
    }

    /**
     * Registers a document class classifier.
     * 
     * @param documentClassClassifier document class classifier
     */
    public void registerDocumentClassClassifier(DocumentClassClassifier documentClassClassifier) {
        this.documentClassClassifier = documentClassClassifier;
    }
}

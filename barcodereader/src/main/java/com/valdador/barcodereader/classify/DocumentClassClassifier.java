package com.valdador.barcodereader.classify;

import com.google.common.collect.Multimap;
import com.valdador.barcodereader.document.Document;

import java.util.Collection;

/**
 * <p>
 * Component for classifying documents.
 * </p>
 */
public interface DocumentClassClassifier
{

    /**
     * <p>
     * Divides the document on classifications {@link DocumentClass}.
     * </p>
     * 
     * Each classie may occur many times in the document. 1:n document class instances can be found in the document.
     * 
     * @param documentClass
     * @return Documents from document class
     */
    Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass);

    /**
     * <p>
     * Divides the document on a classifications {@link DocumentClass}
     * </p>
     *
     * 
     * Returns a set of classified classifications
     * 
     * Multi-level division. On the first level is divided the document set classifications. Each classie is then subdivided to the level of its
     * document class. Classifications can occur many times in the document. 1:n document class instances can be found in the document.
     * 
     * @param documentSet
     * @return Documents grouped by document class
     */
    Multimap<DocumentClass, ClassifiedDocument> classifyDocumentPages(Document document, DocumentClassSet documentSet);

}

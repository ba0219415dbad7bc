package com.valdador.barcodereader;

import com.google.common.collect.Lists;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.boundary.BoundaryDocumentClassClassifier;
import com.valdador.barcodereader.config.Configuration;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.barcodereader.file.FileProvider;
import com.valdador.barcodereader.file.SequenceFileProvider;
import com.valdador.barcodereader.file.SourceFile;
import com.valdador.barcodereader.support.task.ExecutorServiceTaskExecutor;
import com.valdador.barcodereader.support.task.TaskExecutor;
import com.valdador.barcodereader.support.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>BarcodeReader</code> is main application class. It controls data and logic flow.
 * It creates tasks to process all source documents defined in the provided {@link Configuration}.
 * 
 * @see Configuration
 */
public class BarcodeReader {

    private static final Logger logger = LoggerFactory.getLogger(BarcodeReader.class);
    
    private final Configuration configuration;
    private TaskExecutor taskExecutor;
    private DocumentHandler documentHandler;
    private DocumentClassClassifier documentClassClassifier;
    
    /**
     * Constructs <code>BarcodeReader</code> with specified configuration.
     * 
     * @param configuration configuration
     */
    public BarcodeReader(Configuration configuration) {
        Validate.notNull(configuration);
        this.configuration = configuration;
        //FIXME allow to customize TaskExecutor
        this.taskExecutor = new ExecutorServiceTaskExecutor(configuration.getWorkingThreads());
        //FIXME allow to customize DocumentHandler
        this.documentHandler = new PdfDocumentHandler();
        //FIXME allow to customize DocumentClassClassifier
        this.documentClassClassifier = new BoundaryDocumentClassClassifier();
    }

    /**
     * Starts data processing. Method will block until processing is finished.
     */
    public void start() {
        // Results are kept so that start can block until every scheduled task has finished.
        List<TaskResult<?>> tasks = new ArrayList<>();
        /* Build UnitFileProviders for each unit */
        List<UnitFileProvider> unitFileProviders = Lists.newArrayList();
        // Every unit gets a provider before any task is scheduled, so the loop below can
        // interleave units.
        for (Unit unit : configuration.getUnits()) {
            logger.info("Scheduling process tasks for unit {}", unit);
            /* Create document provider */
            FileProvider fileProvider = new SequenceFileProvider(unit.getSources());
            /* Store documents for further processing */
            unitFileProviders.add(new UnitFileProvider(unit, fileProvider));
        }
        /* Schedule tasks: one document per unit in each round so many units are processed in parallel */
        while (hasAnyNextFile(unitFileProviders)) {
            // Round robin over units, one file each per pass. Unit A with files A1, A2, A3 and
            // unit B with B1 are scheduled as A1, B1, A2, A3.
            for (UnitFileProvider taskData : unitFileProviders) {
                if (taskData.hasNextFile()) {
                    // Each task gets its own Context from createContext, so the BarcodeResolver is
                    // per task. The document handler and classifier instances are shared by all
                    // tasks and threads.
                    ProcessDocumentTask task = new ProcessDocumentTask(taskData.getNextFile(),
                            taskData.getUnit(), createContext(taskData.getUnit()));
                    logger.info("Scheduling task [{}] for execution", task);
                    tasks.add(taskExecutor.execute(task));
                }
            }
        }
        /* Wait for finished tasks */
        for (TaskResult<?> result : tasks) {
            // Waits in submission order; a slow early task delays the wait on later ones, but not
            // their execution.
            result.get();
        }
    }
    
    /**
     * Creates {@link Context} object for specified unit.
     * 
     * @param unit unit
     * @return context object
     */
    private Context createContext(Unit unit) {
        // A new resolver is built per call because its multiple-barcodes setting comes from the
        // unit.
        BarcodeResolver barcodeResolver = new BarcodeResolver(new ZxingBarcodeDecoder());
        barcodeResolver.setMultipleBarcodesPerPage(unit.isMultipleBarcodeTypes());
        if (configuration.getFilters() != null && configuration.getFilters().haveSteps()) {
            barcodeResolver.setFilters(configuration.getFilters());
        }
        
        Context context = new Context();
        context.registerBarcodeResolver(barcodeResolver);
        context.registerDocumentHandler(documentHandler);
        context.registerDocumentClassClassifier(documentClassClassifier);
        return context;
    }
    
    /**
     * Checks if in any of specified unit providers, is next file to provide. If there
     * will be at least one next file in any provider <code>true</code> will be returned.
     * 
     * @param taskDatas units data
     * @return <code>true</code> if there is next file to provide in any unit 
     */
    private boolean hasAnyNextFile(List<UnitFileProvider> taskDatas) {
        // An empty list gives false, so start schedules nothing when there are no units.
        for (UnitFileProvider unitFileProvider : taskDatas) {
            if (unitFileProvider.hasNextFile()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Stops data processing by shutting down the task executor.
     */
    public void stop() {
        // Only shuts down the shared executor; start keeps no other state to reset.
        taskExecutor.shutdown();
    }
    
    
    /**
     * The <code>UnitFileProvider</code> class is intended to associate <code>FileProvider</code> with 
     * specified <code>Unit</code>.
     */
    private class UnitFileProvider {
        
        private final Unit unit;
        private final FileProvider fileProvider;
        
        public UnitFileProvider(Unit unit, FileProvider fileProvider) {
            Validate.notNull(fileProvider);
            Validate.notNull(unit);
            this.fileProvider = fileProvider;
            this.unit = unit;
        }
        
        public Unit getUnit() {
            return unit;
        }
        
        public boolean hasNextFile() {
            return this.fileProvider.hasNext();
        }
        
        public SourceFile getNextFile() {
            return this.fileProvider.getNext();
        }
    }
}

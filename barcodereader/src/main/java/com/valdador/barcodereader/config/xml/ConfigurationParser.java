/*
 * Turns an XML document into a Configuration by walking the DOM from the top down: parse reads the
 * document, checks that the root is <configuration>, then hands each child to parseFilters or
 * parseUnit, which descend in turn through document classes, sets, boundaries, conditions,
 * indexes, destinations and actions. Unknown or misplaced elements stop the parse with an
 * exception naming the tag and its parent. The patterns map is the one piece of state the methods
 * share: parseUnit replaces it and fills it from <barcodePattern> elements, and pattern() resolves
 * names from it, so a pattern must be declared before any element of the same unit that refers to
 * it.
 */
package com.valdador.barcodereader.config.xml;

import com.valdador.barcodereader.Action;
import com.valdador.barcodereader.Unit;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.image.FilterDefinition;
import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.boundary.BoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.BarcodeBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.ClassifiedPageBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.FirstPageBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.LastPageBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.UnclassifiedPageBoundaryCondition;
import com.valdador.barcodereader.classify.index.BarcodeIndex;
import com.valdador.barcodereader.classify.index.ImportIndex;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.config.Configuration;
import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.Filename;
import com.valdador.barcodereader.file.Resize;
import com.valdador.barcodereader.file.SourceDirectory;
import com.valdador.barcodereader.file.action.CopyAction;
import com.valdador.barcodereader.file.action.MoveAction;
import com.valdador.barcodereader.file.action.RemoveAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a {@link Configuration} from XML. The format is described, with a complete example, in
 * the README. Any fault gives an {@link XmlConfigurationException} saying what is wrong.
 */
public class ConfigurationParser {

    /**
     * Exactly one of file and stream is set, fixed by the constructor used; read() checks file
     * first.
     */
    private final File file;
    private final InputStream stream;

    /** Patterns of the unit being parsed, by name: conditions and indexes share these objects. */
    private Map<String, BarcodePattern> patterns;

    /**
     * The file is opened only when parse runs and is closed again after reading.
     */
    public ConfigurationParser(File file) {
        this.file = file;
        this.stream = null;
    }

    /**
     * The stream is read when parse runs and is left open for the caller to close.
     */
    public ConfigurationParser(InputStream stream) {
        this.file = null;
        this.stream = stream;
    }

    /**
     * Example: <configuration workingThreads="4"> with one <filters> and two <unit> children gives
     * 4 threads, those filters and the two units in document order; without the attribute the
     * count is 1.
     */
    public Configuration parse() {
        Element root = read().getDocumentElement();
        expectName(root, "configuration");
        Configuration configuration = new Configuration();
        configuration.setWorkingThreads(intAttribute(root, "workingThreads", 1));
        for (Element element : children(root)) {
            switch (element.getTagName()) {
                case "filters":
                    // Filters are held in a single field, so a second <filters> element replaces
                    // the first.
                    configuration.setFilters(parseFilters(element));
                    break;
                case "unit":
                    configuration.getUnits().add(parseUnit(element));
                    break;
                default:
                    // Anything other than <filters> or <unit> under the root aborts the whole
                    // parse instead of being skipped.
                    throw unknown(element, root);
            }
        }
        return configuration;
    }

    private Document read() {
        try {
            // The factory keeps its defaults, so it is not namespace-aware and getTagName returns
            // the tag as written, prefix included.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set, any document carrying a DOCTYPE declaration fails to parse
            // and no DTD is read; if the parser lacks the feature, setFeature throws and the
            // general catch below reports it as malformed XML.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    return factory.newDocumentBuilder().parse(in);
                }
            }
            return factory.newDocumentBuilder().parse(stream);
        } catch (IOException e) {
            throw new XmlConfigurationException("Cannot read configuration " + (file != null ? "[" + file + "]" : "stream"), e);
        } catch (Exception e) {
            throw new XmlConfigurationException("Malformed configuration XML: " + e.getMessage(), e);
        }
    }

    /**
     * Each <step> becomes one list from addStep, filled with its <filter> children in document
     * order, so an empty <step> still adds an empty step; the value attribute is null when absent.
     */
    private Filters parseFilters(Element element) {
        Filters filters = new Filters();
        for (Element stepElement : children(element)) {
            expectName(stepElement, "step");
            List<FilterDefinition> step = filters.addStep();
            for (Element filterElement : children(stepElement)) {
                expectName(filterElement, "filter");
                String type = required(filterElement, "type");
                try {
                    FilterDefinition definition = new FilterDefinition(type);
                    definition.setValue(attribute(filterElement, "value"));
                    step.add(definition);
                } catch (IllegalArgumentException e) {
                    throw new XmlConfigurationException("Unknown filter type [" + type + "]", e);
                }
            }
        }
        return filters;
    }

    private Unit parseUnit(Element element) {
        Unit unit = new Unit();
        unit.setName(required(element, "name"));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or
        // misspelt attribute means false; the same holds for every flag parsed below.
        unit.setMultipleBarcodeTypes(Boolean.parseBoolean(attribute(element, "multipleBarcodeTypes")));
        unit.setSources(new ArrayList<>());
        unit.setBarcodePatterns(new ArrayList<>());
        unit.setClasses(new ArrayList<>());
        unit.setClassSets(new ArrayList<>());
        unit.setSuccessActions(new ArrayList<>());
        unit.setErrorActions(new ArrayList<>());
        // Reset per unit: a pattern name is visible only inside its own unit and only to elements
        // that follow its <barcodePattern>, and two units may reuse the same name.
        patterns = new HashMap<>();
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "source":
                    // A missing or blank pattern falls back to the case-insensitive regex
                    // (?i).*\.pdf; recursive defaults to false.
                    unit.getSources().add(new SourceDirectory(new File(required(child, "directory")),
                            compile(StringUtils.defaultIfBlank(attribute(child, "pattern"), "(?i).*\\.pdf")),
                            Boolean.parseBoolean(attribute(child, "recursive"))));
                    break;
                case "barcodePattern":
                    BarcodePattern pattern = parseBarcodePattern(child);
                    // put returns the entry previously stored under the name, so a second pattern
                    // with the same name is detected and rejected.
                    if (patterns.put(pattern.getName(), pattern) != null) {
                        throw new XmlConfigurationException("Duplicated barcode pattern [" + pattern.getName() + "]");
                    }
                    unit.getBarcodePatterns().add(pattern);
                    break;
                case "documentClass":
                    unit.getClasses().add(parseDocumentClass(child));
                    break;
                case "documentClassSet":
                    unit.getClassSets().add(parseDocumentClassSet(child));
                    break;
                case "successActions":
                    unit.getSuccessActions().addAll(parseActions(child));
                    break;
                case "errorActions":
                    unit.getErrorActions().addAll(parseActions(child));
                    break;
                default:
                    throw unknown(child, element);
            }
        }
        return unit;
    }

    private BarcodePattern parseBarcodePattern(Element element) {
        String name = required(element, "name");
        // The list is split on commas with any surrounding spaces, e.g. "a , b" gives a and b; a
        // trailing comma adds nothing, while "a,,b" yields an empty name that enumValue rejects.
        String[] typeNames = required(element, "types").split("\\s*,\\s*");
        BarcodeType[] types = new BarcodeType[typeNames.length];
        for (int i = 0; i < typeNames.length; i++) {
            types[i] = enumValue(BarcodeType.class, typeNames[i], "barcode type");
        }
        String regex = attribute(element, "regex");
        // A blank or absent regex is passed on as null rather than compiled.
        return new BarcodePattern(name, StringUtils.isBlank(regex) ? null : compile(regex),
                Boolean.parseBoolean(attribute(element, "skipNextIdentical")), types);
    }

    /**
     * Children other than <boundary> and <destination> are taken as indexes, so an unexpected tag
     * is reported by parseIndex as unknown inside <documentClass>; a repeated boundary or
     * destination replaces the earlier one.
     */
    private DocumentClass parseDocumentClass(Element element) {
        DocumentClass documentClass = new DocumentClass(required(element, "name"));
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "boundary":
                    documentClass.setBoundary(parseBoundary(child));
                    break;
                case "destination":
                    documentClass.setDestination(parseDestination(child));
                    break;
                default:
                    documentClass.addIndex(parseIndex(child, element));
            }
        }
        // Checked only after all children are read, so the order of boundary, destination and
        // indexes inside the element does not matter.
        if (documentClass.getBoundary() == null || documentClass.getDestination() == null) {
            throw new XmlConfigurationException("Document class [" + documentClass.getName() + "] needs a boundary and a destination");
        }
        return documentClass;
    }

    /**
     * A set takes no <destination>: that tag would go to parseIndex and be rejected, while each
     * nested <documentClass> must carry its own boundary and destination.
     */
    private DocumentClassSet parseDocumentClassSet(Element element) {
        DocumentClassSet documentClassSet = new DocumentClassSet(required(element, "name"));
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "boundary":
                    documentClassSet.setBoundary(parseBoundary(child));
                    break;
                case "documentClass":
                    documentClassSet.addDocumentClass(parseDocumentClass(child));
                    break;
                default:
                    documentClassSet.addIndex(parseIndex(child, element));
            }
        }
        if (documentClassSet.getBoundary() == null) {
            throw new XmlConfigurationException("Document class set [" + documentClassSet.getName() + "] needs a boundary");
        }
        return documentClassSet;
    }

    private Index<?> parseIndex(Element element, Element parent) {
        switch (element.getTagName()) {
            case "barcodeIndex":
                // The index's pattern must already be declared in this unit; joined defaults to
                // false.
                BarcodeIndex index = new BarcodeIndex(required(element, "name"), pattern(element));
                index.setMultipleBarcodesJoined(Boolean.parseBoolean(attribute(element, "joined")));
                return index;
            case "importIndex":
                return new ImportIndex(required(element, "name"), required(element, "index"));
            default:
                throw unknown(element, parent);
        }
    }

    /**
     * Several <start> or <end> elements are merged in order; a boundary with neither yields two
     * empty condition lists, which this parser accepts.
     */
    private Boundary parseBoundary(Element element) {
        List<BoundaryCondition> start = new ArrayList<>();
        List<BoundaryCondition> end = new ArrayList<>();
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "start":
                    start.addAll(parseConditions(child));
                    break;
                case "end":
                    end.addAll(parseConditions(child));
                    break;
                default:
                    throw unknown(child, element);
            }
        }
        return new Boundary(start, end);
    }

    private List<BoundaryCondition> parseConditions(Element element) {
        List<BoundaryCondition> conditions = new ArrayList<>();
        for (Element child : children(element)) {
            // Read before the tag is checked, so a non-numeric modifier is reported even on an
            // unknown element; an absent modifier means 0.
            int modifier = intAttribute(child, "modifier", 0);
            switch (child.getTagName()) {
                case "barcode":
                    conditions.add(new BarcodeBoundaryCondition(pattern(child), modifier));
                    break;
                case "firstPage":
                    conditions.add(new FirstPageBoundaryCondition(modifier));
                    break;
                case "lastPage":
                    conditions.add(new LastPageBoundaryCondition(modifier));
                    break;
                case "classifiedPage":
                    conditions.add(new ClassifiedPageBoundaryCondition(modifier));
                    break;
                case "unclassifiedPage":
                    conditions.add(new UnclassifiedPageBoundaryCondition(modifier));
                    break;
                default:
                    throw unknown(child, element);
            }
        }
        return conditions;
    }

    /**
     * setDirectory creates a missing directory already during parsing. Without a <filename> child
     * the template stays ${filename}, the key Destination fills with the source file's name.
     */
    private Destination parseDestination(Element element) {
        Destination destination = new Destination();
        destination.setDirectory(new File(required(element, "directory")));
        destination.setFlat(Boolean.parseBoolean(attribute(element, "flat")));
        destination.setSplitPages(Boolean.parseBoolean(attribute(element, "splitPages")));
        destination.setFilename(new Filename("${filename}", null, null));
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "filename":
                    String regex = attribute(child, "pattern");
                    // The compiled pattern and the mask are both null when not given.
                    destination.setFilename(new Filename(required(child, "template"),
                            StringUtils.isBlank(regex) ? null : compile(regex), attribute(child, "mask")));
                    break;
                case "resize":
                    Resize resize = new Resize();
                    resize.setScale(Double.parseDouble(required(child, "scale")));
                    // compression and method are set only when present, leaving the Resize
                    // defaults otherwise, while scale is required.
                    if (attribute(child, "compression") != null) {
                        resize.setCompression(Float.parseFloat(attribute(child, "compression")));
                    }
                    if (attribute(child, "method") != null) {
                        resize.setMethod(attribute(child, "method"));
                    }
                    destination.setResize(resize);
                    break;
                default:
                    throw unknown(child, element);
            }
        }
        return destination;
    }

    /**
     * Only the first child element of each action is read, as a destination whatever its tag, and
     * it is parsed before the action tag is checked, so its errors come first.
     */
    private List<Action> parseActions(Element element) {
        List<Action> actions = new ArrayList<>();
        for (Element child : children(element)) {
            List<Element> destinations = children(child);
            Destination destination = destinations.isEmpty() ? null : parseDestination(destinations.get(0));
            switch (child.getTagName()) {
                case "copy":
                    actions.add(new CopyAction(required(destination, child)));
                    break;
                case "move":
                    actions.add(new MoveAction(required(destination, child)));
                    break;
                case "remove":
                    // remove is the only action that works without a destination and then gets an
                    // empty one.
                    actions.add(new RemoveAction(destination != null ? destination : new Destination()));
                    break;
                default:
                    throw unknown(child, element);
            }
        }
        return actions;
    }

    private Destination required(Destination destination, Element action) {
        if (destination == null) {
            throw new XmlConfigurationException("Action <" + action.getTagName() + "> needs a <destination>");
        }
        return destination;
    }

    /**
     * Looks the name up in the current unit's map only, so a pattern declared later in the file or
     * in another unit is reported unknown.
     */
    private BarcodePattern pattern(Element element) {
        String name = required(element, "pattern");
        BarcodePattern pattern = patterns.get(name);
        if (pattern == null) {
            throw new XmlConfigurationException("Unknown barcode pattern [" + name + "] in <" + element.getTagName() + ">");
        }
        return pattern;
    }

    /**
     * PatternSyntaxException is a RuntimeException, so invalid syntax is caught here and reported
     * with the offending expression.
     */
    private Pattern compile(String regex) {
        try {
            return Pattern.compile(regex);
        } catch (RuntimeException e) {
            throw new XmlConfigurationException("Bad regular expression [" + regex + "]", e);
        }
    }

    /**
     * Trimmed and upper-cased before lookup, so " name " in lower case matches the constant NAME.
     */
    private <E extends Enum<E>> E enumValue(Class<E> type, String name, String what) {
        try {
            return Enum.valueOf(type, name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new XmlConfigurationException("Unknown " + what + " [" + name + "]", e);
        }
    }

    /**
     * Keeps only element nodes in document order, dropping whitespace text, comments and other
     * node kinds.
     */
    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String attribute(Element element, String name) {
        // hasAttribute separates an absent attribute, returned as null, from one written empty,
        // returned as ""; getAttribute alone gives "" for both.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Absent, empty and whitespace-only values all fail; an accepted value is returned untrimmed.
     */
    private static String required(Element element, String name) {
        String value = attribute(element, name);
        if (StringUtils.isBlank(value)) {
            throw new XmlConfigurationException("<" + element.getTagName() + "> needs the attribute [" + name + "]");
        }
        return value;
    }

    /**
     * Absent gives the default, surrounding spaces are trimmed, and a present but empty value
     * fails, e.g. modifier="" is rejected while omitting it yields 0.
     */
    private static int intAttribute(Element element, String name, int defaultValue) {
        String value = attribute(element, name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new XmlConfigurationException("Attribute [" + name + "] of <" + element.getTagName() + "> is not a number: " + value, e);
        }
    }

    private static void expectName(Element element, String name) {
        if (!element.getTagName().equals(name)) {
            throw new XmlConfigurationException("Expected <" + name + "> but found <" + element.getTagName() + ">");
        }
    }

    /**
     * Returns rather than throws, so callers write throw unknown(...) and the compiler sees that
     * branch end.
     */
    private static XmlConfigurationException unknown(Element element, Element parent) {
        return new XmlConfigurationException("Unknown element <" + element.getTagName() + "> in <" + parent.getTagName() + ">");
    }
}

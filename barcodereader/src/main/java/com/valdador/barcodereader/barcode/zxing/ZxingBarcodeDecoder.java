/*
 * Finds barcodes of requested types in a BufferedImage using ZXing. Each public decode converts
 * the image once into a BinaryBitmap, then for each requested type fetches a reader restricted to
 * that single format with TRY_HARDER, decodes, and maps each ZXing result back to a Barcode.
 * Readers are created on first use and kept per type in a map shared by all calls on this
 * instance. Types and formats are matched by constant name.
 */
package com.valdador.barcodereader.barcode.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.valdador.barcodereader.Debug;
import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.BarcodeDecoder;
import com.valdador.barcodereader.barcode.BarcodeType;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class ZxingBarcodeDecoder
    implements BarcodeDecoder
{

    /**
     * Keyed by type; filled lazily by getMultipleBarcodeReader and never emptied.
     */
    private final Map<BarcodeType, StatefulMultipleBarcodeReader> readers = new HashMap<BarcodeType, StatefulMultipleBarcodeReader>();

    @Override
    public Barcode decode(BufferedImage image, BarcodeType type)
    {
        Validate.notNull(type);
        Barcode[] barcodes = decode(image, new BarcodeType[] { type });
        // Returns null rather than throwing when the type is not found in the image.
        return barcodes.length > 0 ? barcodes[0] : null;
    }

    @Override
    public Barcode[] decode(BufferedImage image, BarcodeType... types)
    {
        Validate.notNull(image);
        Validate.notEmpty(types);

        List<Barcode> barcodes = new ArrayList<Barcode>();
        BinaryBitmap bitmap = asBinaryBitmap(image);

        // At most one barcode is returned per type, in the order of types, and types not found are
        // left out; with types A and B where only B is found, the result has length 1 and holds
        // B's barcode.
        for (BarcodeType type : types)
        {
            Barcode barcode = decodeSingleBarcode(bitmap, type);
            if (barcode != null)
                barcodes.add(barcode);
        }

        return barcodes.toArray(new Barcode[barcodes.size()]);
    }

    @Override
    public Barcode[] decodeMultiple(BufferedImage image, BarcodeType... types)
    {
        Validate.notNull(image);
        Validate.notEmpty(types);

        List<Barcode> barcodes = new ArrayList<Barcode>();
        BinaryBitmap bitmap = asBinaryBitmap(image);

        for (BarcodeType type : types)
        {
            // All barcodes found for each type are appended, grouped by type in the order given.
            barcodes.addAll(decodeMultipleBarcodes(bitmap, type));
        }

        return barcodes.toArray(new Barcode[barcodes.size()]);
    }

    private Barcode decodeSingleBarcode(BinaryBitmap image, BarcodeType type)
    {
        StatefulMultipleBarcodeReader reader = getMultipleBarcodeReader(type);

        try
        {
            return asBarcode(reader.decode(image));
        }
        catch (NotFoundException e)
        {
            // NotFoundException is how ZXing reports that no barcode was found, so it becomes a
            // null that the caller filters out.
            return null;
        }
    }

    private List<Barcode> decodeMultipleBarcodes(BinaryBitmap image, BarcodeType type)
    {
        StatefulMultipleBarcodeReader reader = getMultipleBarcodeReader(type);
        List<Barcode> barcodes = new ArrayList<Barcode>();

        try
        {
            Result[] results = reader.decodeMultiple(image);
            for (Result result : results)
            {
                barcodes.add(asBarcode(result));
            }
        }
        catch (NotFoundException e)
        {
            // GenericMultipleBarcodeReader throws instead of returning an empty array when nothing
            // is found, so that type contributes no barcodes.
            ;
        }

        return barcodes;
    }

    private StatefulMultipleBarcodeReader getMultipleBarcodeReader(BarcodeType type)
    {
        StatefulMultipleBarcodeReader reader = readers.get(type);
        if (reader == null)
        {
            reader = createBarcodeReader(type);
            readers.put(type, reader);
        }
        return reader;
    }

    private StatefulMultipleBarcodeReader createBarcodeReader(BarcodeType type)
    {
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        // POSSIBLE_FORMATS holds only this type's format, so each cached reader looks for exactly
        // one symbology.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(asBarcodeFormat(type)));
        hints.put(DecodeHintType.TRY_HARDER, true);
        // The served ZXing has no ONED_DECODE_STEP or IGNORE_MISSING_WHITESPACES hint; it always
        // scans with its own row step and quiet-zone rules.

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        return new StatefulMultipleBarcodeReader(reader);
    }

    private BarcodeFormat asBarcodeFormat(BarcodeType type)
    {
        // The mapping requires a BarcodeFormat constant with exactly the BarcodeType's name; enum
        // valueOf throws IllegalArgumentException for any other name.
        BarcodeFormat format = BarcodeFormat.valueOf(type.name());
        if (format == null)
        {
            throw new IllegalStateException("Barcode type [" + type + "] not supported!");
        }
        else
        {
            return format;
        }
    }

    private BarcodeType asBarcodeType(BarcodeFormat format)
    {
        // Reverse mapping by name; a format without a same-named BarcodeType makes valueOf throw.
        BarcodeType type = BarcodeType.valueOf(format.name());
        if (type == null)
        {
            throw new IllegalStateException("Unknown barcode format [" + format + "]!");
        }
        else
        {
            return type;
        }
    }

    private BinaryBitmap asBinaryBitmap(BufferedImage image)
    {
        Debug.dumpImage(image, "debug-notbinarized");
        // GlobalHistogramBinarizer thresholds from a luminance histogram rather than from local
        // blocks. The resulting bitmap is shared by every type decoded in the call.
        Binarizer binarizer = new GlobalHistogramBinarizer(new BufferedImageLuminanceSource(image));
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        Debug.dumpImage(bitmap, "debug-binarized");
        return bitmap;
    }

    private Barcode asBarcode(Result result)
    {
        return new Barcode(result.getText(), asBarcodeType(result.getBarcodeFormat()));
    }

}

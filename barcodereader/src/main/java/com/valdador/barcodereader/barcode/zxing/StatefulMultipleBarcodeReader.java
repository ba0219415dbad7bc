/*
 * Wraps a MultiFormatReader whose hints are set in advance, so that single and multiple decoding
 * both reuse that reader's state. Single decoding goes straight to decodeWithState. Multiple
 * decoding goes through ZXing's GenericMultipleBarcodeReader, which repeatedly calls the nested
 * adapter on the image and its sub-regions. The adapter forwards each call back to the same
 * wrapped reader, so both paths share its hints and internal readers.
 */
package com.valdador.barcodereader.barcode.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;

import java.util.Map;

import org.apache.commons.lang3.Validate;

public class StatefulMultipleBarcodeReader
    implements MultipleBarcodeReader
{

    private MultipleBarcodeReader delegate;

    private MultiFormatReader reader;


    public StatefulMultipleBarcodeReader(MultiFormatReader reader)
    {
        Validate.notNull(reader);
        this.reader = reader;
        // The adapter, not the raw reader, is handed to GenericMultipleBarcodeReader, so its calls
        // without hints keep the formats configured on the wrapped reader.
        this.delegate = new GenericMultipleBarcodeReader(new WithStateDelegate(reader));
    }

    public MultiFormatReader getMultiFormatReader()
    {
        return reader;
    }

    public Result decode(BinaryBitmap image)
        throws NotFoundException
    {
        // decodeWithState keeps the hints already installed on the reader, whereas a plain
        // decode(image) on MultiFormatReader would clear them.
        return reader.decodeWithState(image);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image)
        throws NotFoundException
    {
        return delegate.decodeMultiple(image);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints)
        throws NotFoundException
    {
        return delegate.decodeMultiple(image, hints);
    }

    /**
     * Reader decoding with the hints already set on the wrapped reader, unless other hints are given.
     */
    private static class WithStateDelegate
        implements Reader
    {

        private MultiFormatReader reader;

        public WithStateDelegate(MultiFormatReader reader)
        {
            this.reader = reader;
        }

        @Override
        public Result decode(BinaryBitmap image)
            throws NotFoundException, ChecksumException, FormatException
        {
            return reader.decodeWithState(image);
        }

        @Override
        public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException
        {
            // GenericMultipleBarcodeReader passes along its own hints, which are null when it was
            // called without any; only then are the stored hints kept, because decode with hints
            // installs the given map on the shared reader.
            if (hints == null)
            {
                return reader.decodeWithState(image);
            }
            else
            {
                return reader.decode(image, hints);
            }
        }

        @Override
        public void reset()
        {
            reader.reset();
        }

    }

}

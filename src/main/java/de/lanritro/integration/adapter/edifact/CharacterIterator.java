/*
 * Decodes an input stream one byte at a time into characters and hands them out through the
 * Iterator interface. hasNext reads one character ahead and caches it, so next only returns and
 * clears that cache; a null cache after a read means the stream is exhausted or a read failed. An
 * optional filter set makes getNextChar skip control characters below 0x20 unless they are in the
 * set.
 */
package de.lanritro.integration.adapter.edifact;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class CharacterIterator implements Iterator<Character>
{
    private final InputStream stream;
    private Charset charset;
    private CharsetDecoder decoder;
    private Set<Character> filter;
    private Character next;

    public CharacterIterator(InputStream stream, Charset charset)
    {
        this.stream = stream;
        setCharset(charset);
    }

    public boolean hasNext()
    {
        // Reads ahead only when nothing is cached, so repeated hasNext calls consume no further
        // bytes.
        if (next == null)
            next = getNextChar();

        if (next != null)
            return true;
        return false;
    }

    public Character next()
    {
        if (hasNext())
        {
            Character ret = next;
            next = null;
            return ret;
        }
        throw new NoSuchElementException("No more characters available");
    }

    private Character getNextChar()
    {
        // Each byte is decoded on its own, which yields at most one character only for single-byte
        // charsets; the check runs only with assertions enabled.
        assert (decoder.maxCharsPerByte() == 1) : "Only single-byte charsets are supported at the moment";

        Character ret;

        byte[] ba = new byte[1];

        ret = null;
        boolean readLoop = true;

        while (readLoop)
        {

            CharBuffer cb = CharBuffer.allocate(1);

            try
            {
                int read = stream.read(ba);
                // At end of stream read returns -1, the buffer stays empty and null is returned,
                // which ends the iteration.
                if (read == 1)
                {
                    ByteBuffer bb = ByteBuffer.wrap(ba);
                    decoder.decode(bb, cb, false);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // An I/O failure also ends the iteration instead of surfacing as an exception.
                return null;
            }

            readLoop = false;
            if (cb.position() == 1)
                ret = cb.get(0);

            // skip control characters that are not in the filter
            if (filter != null && ret != null && ret < 0x20 && !filter.contains(ret))
            {
                readLoop = true;
                ret = null;
            }
        }

        return ret;
    }

    public void remove()
    {
        throw new UnsupportedOperationException("remove not supported");
    }

    Charset getCharset()
    {
        return charset;
    }

    void setCharset(Charset charset)
    {
        this.charset = charset;
        this.decoder = this.charset.newDecoder();
        // Malformed or unmappable bytes decode to '?' instead of raising an error.
        this.decoder.replaceWith("?");
        this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
        this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    public Set<Character> getFilter()
    {
        return filter;
    }

    public void setFilter(Set<Character> filter)
    {
        this.filter = filter;
    }
}

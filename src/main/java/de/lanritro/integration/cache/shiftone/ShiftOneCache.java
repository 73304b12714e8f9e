/*
 * Adapts a ShiftOne cache to the project's Cache interface. Adding, getting and clearing go
 * straight to the wrapped cache. A get also falls back to an optional miss handler when the
 * wrapped cache returns null. Statistics exist only when the wrapped cache is a StatCache:
 * System.out is redirected while that cache prints its figures, and the captured text is parsed by
 * row position. setCache swaps the wrapped cache, and every later call then uses the new one.
 */
package de.lanritro.integration.cache.shiftone;

import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.MissHandlerBase;
import de.lanritro.integration.cache.api.Statistics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.shiftone.cache.decorator.stat.StatCache;

/**
 * This class wraps a ShiftOne cache.
 */
public class ShiftOneCache implements Cache {

    private org.shiftone.cache.Cache cache; // shiftone cache

    /**
     * Consulted by getObject only after the wrapped cache returns null; while this is null, a miss
     * simply returns null.
     */
    private MissHandlerBase missHandler;

    /**
     * Constructor with key value shiftone cache
     * 
     * @param cactusCache
     */
    public ShiftOneCache(org.shiftone.cache.Cache cactusCache) {
        this.cache = cactusCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addObject(Object key, Object value) {
        cache.addObject(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject(Object key) {
        Object obj = cache.getObject(key);
        // A stored null value and an absent key both look like a miss here. The handler's answer
        // is returned to the caller but not added to the wrapped cache.
        if ((obj == null) && (missHandler != null)) {
            obj = missHandler.getObject(key);
        }
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * getter for internal shiftone cache
     */
    public org.shiftone.cache.Cache getCache() {
        return cache;
    } // end of getCache ()

    /**
     * 
     * setter for internal shiftone cache
     */
    public void setCache(org.shiftone.cache.Cache cache) {
        this.cache = cache;
    } // end of setCache (org.shiftone.cache.Cache  cache)

    /**
     * {@inheritDoc}
     */
    @Override
    public Statistics getStatistics() {
        // Stays null, rather than becoming an empty Statistics object, when the wrapped cache does
        // not decorate itself with statistics.
        Statistics stats = null;
        if(cache instanceof StatCache) {
            stats = new Statistics();
           StatCache statCache = (StatCache)cache;
           // capture the printed statistics and parse them line by line
           PrintStream sout=System.out;
           ByteArrayOutputStream bytes=new ByteArrayOutputStream();
           PrintStream pr=new PrintStream(bytes);
           System.setOut(pr);
            
           statCache.printStats();
            
            System.setOut(sout);
            // Flushing before reading the byte array makes sure buffered output from printStats is
            // included in the parsed text.
            pr.flush();

            String output=new String(bytes.toByteArray());
            String[] tokens=output.split("\\n");
            for (int i = 0; i < tokens.length; i++) {
                String wholeRow = tokens[i];
                // Keeps the text after the first colon; a row without a colon is kept whole,
                // because indexOf gives -1 and the substring then starts at 0.
                String row=wholeRow.substring(wholeRow.indexOf(":")+1);
                // Rows are matched by position: 0 is the description, then gets, adds, removes and
                // misses, row 5 is skipped, and row 6 is hits. Any later rows are ignored.
                switch(i) {
                    case 0:
                        stats.setDescription(row);
                        break;
                    case 1:
                        stats.setGetCount(parseIntFromRow(row));
                        break;
                    case 2:
                        stats.setAddCount(parseIntFromRow(row));
                        break;
                    case 3:
                        stats.setRemoveCount(parseIntFromRow(row));
                        break;
                    case 4:
                        stats.setMissCount(parseIntFromRow(row));
                        break;
                    case 5:
                        break;
                    case 6:
                        stats.setHitCount(parseIntFromRow(row));
                    default:
                }
            }
        }
        return stats;
    }

    private int parseIntFromRow(String row) {
        // Parses the text after the first "= ", trimmed; for example " count = 42" gives "42" and
        // so 42. Text that is not a number throws NumberFormatException out of getStatistics.
        String number=row.substring(row.indexOf("= ")+2);
        int result = Integer.parseInt(number.trim());
        return result;
    }

} // end of class ShiftOneCache

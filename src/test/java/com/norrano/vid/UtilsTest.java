/*
 * Pins the Utils helpers to worked inputs: file extensions, download-name cleaning, one-sided
 * trims, the megabyte progress label, prefix and suffix splitting, and integer parsing.
 */
package com.norrano.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void fileExtensionTakesFirstListedOneAnywhereElseLastDotAndThreeCharacters() {
        // The first listed extension found wins, so a.mp3.mp4 gives .mp3 and the query after .mp4
        // is dropped. Otherwise the last dot and the three characters after it are taken, so
        // photo.jpeg gives .jpe, and x.ab, with only two, gives nothing.
        assertEquals(".mp3", Utils.getFileExtension("a.mp3.mp4"));
        assertEquals(".mp4", Utils.getFileExtension("http://host/clip.mp4?x=1"));
        assertEquals(".jpe", Utils.getFileExtension("photo.jpeg"));
        assertEquals("", Utils.getFileExtension("x.ab"));
        assertEquals("", Utils.getFileExtension("noDot"));
    }

    @Test
    public void downloadNameIsTrimmedAndLosesUnsafeCharacters() {
        assertEquals("abc", Utils.normalizzaStringaPerDownload("  a?b=c "));
        assertEquals("clip.mp4", Utils.normalizzaStringaPerDownload("%&cl!ip@.mp4"));
        assertEquals("", Utils.normalizzaStringaPerDownload("   "));
    }

    @Test
    public void trimsCutOnlyTheirOwnSide() {
        assertEquals("a  ", Utils.ltrim("  a  "));
        assertEquals("  a", Utils.rtrim("  a  "));
        assertEquals("", Utils.ltrim(" \t"));
        assertEquals("", Utils.rtrim(""));
    }

    @Test
    public void downloadPerSizeShowsMegabytesWithTwoDecimals() {
        // 1572864 / 1048576 = 1.50 and 10485760 / 1048576 = 10.00; a zero total still formats as
        // 0.00M.
        assertEquals("1.50M/10.00M", Utils.getDownloadPerSize(1572864, 10485760));
        assertEquals("0.00M/0.00M", Utils.getDownloadPerSize(0, 0));
    }

    @Test
    public void prefixAndSuffixSplitAtLastDot() {
        assertEquals("clip.v1", Utils.getPrefix("clip.v1.mp4"));
        assertEquals("mp4", Utils.getSuffix("clip.v1.mp4"));
        assertEquals("noDot", Utils.getSuffix("noDot"));
    }

    @Test
    public void isIntegerAcceptsOnlyWhatParseIntAccepts() {
        assertTrue(Utils.isInteger("-42"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the overflow counts as not an
        // integer.
        assertFalse(Utils.isInteger("3000000000"));
        assertFalse(Utils.isInteger(null));
        assertFalse(Utils.isInteger("4.2"));
    }
}

package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small replacement for the expansion-file zip reader (not served), over java.util.zip. An
 * entry's stream holds the whole entry, so available() reports its length.
 */
public class ZipResourceFile
{
    public static final class ZipEntryRO
    {
        public final String mFileName;

        ZipEntryRO(String fileName)
        {
            mFileName = fileName;
        }
    }

    private final ZipFile zip;

    public ZipResourceFile(String zipFileName) throws IOException
    {
        zip = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries()
    {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
            entries.add(new ZipEntryRO(e.nextElement().getName()));
        return entries.toArray(new ZipEntryRO[0]);
    }

    /** The entry at assetPath, or null when there is none. */
    public InputStream getInputStream(String assetPath) throws IOException
    {
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null)
            return null;
        byte[] bytes = new byte[(int) entry.getSize()];
        try (DataInputStream in = new DataInputStream(zip.getInputStream(entry)))
        {
            in.readFully(bytes);
        }
        return new ByteArrayInputStream(bytes);
    }
}

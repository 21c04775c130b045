/*
 * FilenameFilter that accepts names ending in .xml in any letter case; the directory argument is
 * not read.
 */
package app.data;

import java.io.File;
import java.io.FilenameFilter;

public final class XmlFileFilter implements FilenameFilter {
    public XmlFileFilter() {}

    @Override
    public final boolean accept(File file, String name) {
        return name.toLowerCase().endsWith(".xml");
    }

}

/*
 * Checks Wpath against real files in a JUnit temporary folder: splitting a name into base and
 * extension, filtering a directory listing, the exceptions thrown, and that path edits change only
 * the held path.
 */
package wpath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class WpathTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void nameAndExtensionComeFromTheNameOnly() throws Exception {
        // Only the last dot splits the name, and the extension comes back lowercased: "a.tar.GZ"
        // gives ".gz", "gz" and "a.tar".
        File archive = folder.newFile("a.tar.GZ");
        Wpath path = new Wpath(archive);
        assertEquals(".gz", path.getExtension());
        assertEquals("gz", path.getExtensionNoPoint());
        assertEquals("a.tar", path.getNameNoExtension());
        // The dot is in the parent folder's name, so a file name with no dot still yields an empty
        // extension.
        File plain = new File(folder.newFolder("dir.v1"), "file");
        assertTrue(plain.createNewFile());
        assertEquals("", new Wpath(plain).getExtension());
        assertEquals("", new Wpath(plain).getExtensionNoPoint());
    }

    @Test
    public void listsByExtensionOrFolders() throws Exception {
        File json = folder.newFile("a.json");
        folder.newFile("b.txt");
        File sub = folder.newFolder("sub");
        Wpath dir = new Wpath(folder.getRoot());
        assertArrayEquals(new File[]{json}, dir.listFiles(new String[]{".json"}));
        // A filter of ". " matches only the subfolder, while ".*" matches every entry, here two
        // files and one folder.
        assertArrayEquals(new File[]{sub}, dir.listFiles(new String[]{". "}));
        assertEquals(3, dir.listFiles(new String[]{".*"}).length);
        assertArrayEquals(new File[]{sub}, dir.listFolders());
        assertThrows(NotADirectoryException.class, () -> new Wpath(json).listFolders());
        assertThrows(FileNotFoundException.class, () -> new Wpath(new File(folder.getRoot(), "missing")));
    }

    @Test
    public void parentAndChangedExtensionAreUnchecked() throws Exception {
        Wpath path = new Wpath(folder.newFile("a.json"));
        // Only the held path changes: a.json keeps its name on disk, so a.txt does not exist until
        // toParent moves up to the folder and returns that folder's path.
        path.changeExtension(".txt");
        assertEquals(new File(folder.getRoot(), "a.txt").getPath(), path.getPath());
        assertFalse(path.exist());
        assertEquals(folder.getRoot().getPath(), path.toParent());
        assertTrue(path.exist());
    }
}

/*
 * Tests TcUtils against the stub server, whose data each test gets as a fresh copy of
 * stubs/server.properties, and shares the seed, login and read helpers with MainTest. setUp logs
 * in before every test so that Session.getConnection() is ready, and the checks read the data file
 * back to see what the calls stored.
 */
package com.zalmevik.util;

import com.teamcenter.clientx.Session;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.zalmevik.LoginSoa;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** The calls TcUtils offers to callers, and the revision rule, through LoginSoa's login against a copy of the stand-in's seed. */
public class TcUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The data copy that this test's server writes to; each service call that saves shows up in
     * it.
     */
    private File dataFile;
    private DataManagementService dm;

    /** A fresh copy of the stand-in's seed data. */
    public static File seed(TemporaryFolder tmp) throws Exception {
        File data = new File(tmp.getRoot(), "server.properties");
        Files.copy(new File("stubs/server.properties").toPath(), data.toPath());
        return data;
    }

    /** Logs in with the settings of param_zh_CN, the server's data being a fresh copy of the seed. */
    public static File login(TemporaryFolder tmp) throws Exception {
        File data = seed(tmp);
        // Set before loginSoa so that the connection it creates uses this copy; the property is
        // never cleared and stays for the rest of this JVM.
        System.setProperty("stubs.data", data.getPath());
        ResourceBundle rb = ResourceBundle.getBundle("param_zh_CN");
        new LoginSoa().loginSoa(rb.getString("host"), rb.getString("username"), rb.getString("password"), rb.getString("group"));
        return data;
    }

    /**
     * Reads as UTF-8, since Properties.load on a stream assumes ISO-8859-1 and would garble the
     * Chinese values.
     */
    public static Properties read(File data) throws Exception {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        return props;
    }

    @Before
    public void setUp() throws Exception {
        dataFile = login(tmp);
        dm = DataManagementService.getService(Session.getConnection());
    }

    @Test
    public void getPrefValues() throws Exception {
        // Values come back in their stored order, split at commas.
        assertArrayEquals(new String[]{"CLS100", "CLS200"}, TcUtils.getPrefValues("ZV_Default_Classes"));
        try {
            // The stub returns no entry for an unknown name; TcUtils must turn that into an
            // exception with this message.
            TcUtils.getPrefValues("ZV_Missing");
            fail();
        } catch (Exception e) {
            assertEquals("首选项“ZV_Missing”不存在", e.getMessage());
        }
    }

    @Test
    public void createProcess() throws Exception {
        TcUtils.createProcess(new String[]{"ITE11", "ITE12"}, "Release P1000", "ReleaseProcess");
        try {
            // An unknown template must throw and, as the check on PRO2 shows, leave no second
            // process object behind.
            TcUtils.createProcess(new String[]{"ITE13"}, "Unknown", "NoSuchTemplate");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NoSuchTemplate"));
        }
        Properties data = read(dataFile);
        assertEquals("Release P1000", data.getProperty("obj.PRO1.object_name"));
        assertEquals("ReleaseProcess", data.getProperty("obj.PRO1.process_template"));
        // Attachments are kept as comma-joined UIDs in the order given.
        assertEquals("ITE11,ITE12", data.getProperty("obj.PRO1.attachments"));
        assertNull(data.getProperty("obj.PRO2.type"));
    }

    @Test
    public void deleteFileEmptiesTheFolder() throws Exception {
        File dir = tmp.newFolder("dir");
        new File(dir, "a.txt").createNewFile();
        new File(dir, "empty").mkdir();
        new File(dir, "full").mkdir();
        new File(dir, "full/b.txt").createNewFile();
        // Files and subfolders, empty or not, are removed; dir itself stays, since list() returns
        // an empty array rather than null.
        TcUtils.deleteFile(dir);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void loadByUid() throws Exception {
        assertTrue(TcUtils.queryItemByUid("ITE1") instanceof Item);
        assertNull(TcUtils.queryItemByUid("NOPE"));
        assertEquals(2, TcUtils.loadObjects(new String[]{"ITE1", "ITE2"}, dm).length);
        // One unknown UID gives an empty result, not the objects that did load.
        assertEquals(0, TcUtils.loadObjects(new String[]{"ITE1", "NOPE"}, dm).length);
    }

    @Test
    public void setPropertiesAreSeenByALaterLoad() throws Exception {
        TcUtils.setProperties("ITE1", new String[]{"object_string"}, new String[]{"P1000-Hinge"});
        ModelObject[] revs = TcUtils.loadObjects(new String[]{"ITE11", "ITE12"}, dm);
        // The one value is set on each object of the array.
        TcUtils.setProperty(dm, revs, "object_string", new String[]{"Rev"});
        TcUtils.setProperty(dm, revs[0], "release_status_list", new String[]{"REL1", "REL2"});

        ModelObject[] later = TcUtils.loadObjects(new String[]{"ITE1", "ITE11", "ITE12"}, dm);
        // release_status_list must be fetched before its getter is read.
        dm.getProperties(later, new String[]{"release_status_list"});
        assertEquals("P1000-Hinge", later[0].get_object_string());
        assertEquals("Rev", later[1].get_object_string());
        assertEquals("Rev", later[2].get_object_string());
        assertEquals(2, ((ItemRevision) later[1]).get_release_status_list().length);
    }

    @Test
    public void sendItemRevisionToClass() throws Exception {
        // Both class_id and instance_id are expected to hold the class ID.
        TcUtils.SendItemRevisionToClass((ItemRevision) TcUtils.queryItemByUid("ITE13"), "CLS200");
        Properties data = read(dataFile);
        String ico = data.getProperty("obj.ITE13.IMAN_classification");
        assertEquals("CLS200", data.getProperty("obj." + ico + ".class_id"));
        assertEquals("CLS200", data.getProperty("obj." + ico + ".instance_id"));
        try {
            TcUtils.SendItemRevisionToClass((ItemRevision) TcUtils.queryItemByUid("ITE13"), "CLS999");
            fail();
        } catch (Exception e) {
            // A failed send must not append to ITE13's IMAN_classification.
            assertEquals(ico, read(dataFile).getProperty("obj.ITE13.IMAN_classification"));
        }
    }

    @Test
    public void latestReleasedRevision() throws Exception {
        // P1000: A and B released, C not; P2000: nothing released
        ItemRevision rev = TcUtils.getLatestReleasedRev(dm, (Item) TcUtils.queryItemByUid("ITE1"));
        // B, which is ITE12, is chosen rather than C, which is newer but unreleased; an item with
        // no released revision gives null.
        assertEquals("ITE12", rev.getUid());
        assertNull(TcUtils.getLatestReleasedRev(dm, (Item) TcUtils.queryItemByUid("ITE2")));
    }
}

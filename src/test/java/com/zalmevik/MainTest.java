/*
 * Tests Main, which reads rows of item ID, revision, class ID, attribute ID and value from an
 * .xlsx sheet and classifies the items on the server. The end-to-end test runs Main in a child JVM
 * on a sheet it builds and on a fresh copy of the seed data, then reads that file back. The other
 * tests call getValue, the format check, createOrUpdate and the map printers directly.
 */
package com.zalmevik;

import com.teamcenter.clientx.Session;
import com.teamcenter.services.strong.classification.ClassificationService;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.query.SavedQueryService;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.zalmevik.util.TcUtils;
import com.zalmevik.util.TcUtilsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Appends at index getPhysicalNumberOfRows, so it must run before any rows are shifted; a
     * Number becomes a numeric cell (1001 gives 1001.0), and anything else is cast to String.
     */
    private static void addRow(XSSFWorkbook book, Object... cells) {
        XSSFRow row = book.getSheetAt(0).createRow(book.getSheetAt(0).getPhysicalNumberOfRows());
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] instanceof Number) {
                row.createCell(i).setCellValue(((Number) cells[i]).doubleValue());
            } else {
                row.createCell(i).setCellValue((String) cells[i]);
            }
        }
    }

    /** The program, in a JVM of its own, on a sheet and a copy of the stand-in's seed. */
    @Test
    public void classifiesItemsFromASheet() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        book.createSheet();
        addRow(book, "Item ID", "Revision", "Class ID", "Attribute ID", "Value");
        addRow(book, "", "", "", "", ""); // skipped
        // P9999 and P2000 must be reported as failures; P2000 has no released revision in the
        // seed.
        addRow(book, "P9999", "", "CLS100", 1001, "1");
        addRow(book, "P2000", "", "CLS100", 1001, "2");
        // A numeric cell; getValue turns 25.0 into "25", which is the value checked below.
        addRow(book, "P1000", "", "CLS100", 1001, 25.0);
        addRow(book, "P1000", "", "CLS100", "weight", "3"); // logged and skipped
        addRow(book, "P1000", "", "CLS100", 1002, "aluminium");
        // Rows with a blank revision go to the latest released revision, P1000/B; this row names
        // revision A and updates its existing classification.
        addRow(book, "P1000", "A", "CLS100", 1001, 12.5);
        // Moves zero-based rows 6 and 7 (the aluminium and revision A rows) to 7 and 8, which
        // leaves no row at index 6 for Main to pass over.
        book.getSheetAt(0).shiftRows(6, 7, 1); // a blank row between data rows
        File sheet = tmp.newFile("book.xlsx");
        try (FileOutputStream out = new FileOutputStream(sheet)) {
            book.write(out);
        }
        File data = TcUtilsTest.seed(tmp);
        File output = tmp.newFile("output.txt");

        // A separate JVM with the same java and class path gets the seed copy through stubs.data,
        // which keeps its session and system properties apart from this test's; standard error is
        // merged into output.txt.
        Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dstubs.data=" + data.getPath(),
                Main.class.getName(), "-file", sheet.getPath()).redirectErrorStream(true).redirectOutput(output).start();
        int exit = program.waitFor();
        String log = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        // The log is the assertion message, so a failure shows the program's output; exit 0 is
        // expected even though two items fail.
        assertEquals(log, 0, exit);
        assertTrue(log, log.contains("P9999 : 失败") && log.contains("P2000 : 失败") && log.contains("P1000 : 成功"));
        assertTrue(log, log.contains("属性ID:【weight】"));

        Properties server = TcUtilsTest.read(data);
        // Read as one UID, so ITE12 must end up with exactly one classification object; the stub
        // joins several UIDs with commas.
        String created = server.getProperty("obj.ITE12.IMAN_classification"); // P1000/B, the latest released
        assertEquals("CLS100", server.getProperty("obj." + created + ".class_id"));
        assertEquals("25", server.getProperty("obj." + created + ".attr.1001"));
        assertEquals("aluminium", server.getProperty("obj." + created + ".attr.1002"));
        // CLA1 keeps its UID; attribute 1001 takes the new value, while 1002, which the revision A
        // row does not mention, keeps its earlier value.
        assertEquals("CLA1", server.getProperty("obj.ITE11.IMAN_classification")); // P1000/A, updated in place
        assertEquals("12.5", server.getProperty("obj.CLA1.attr.1001"));
        assertEquals("steel", server.getProperty("obj.CLA1.attr.1002"));
        assertNull(server.getProperty("obj.ITE21.IMAN_classification"));
        assertNull(server.getProperty("obj.CLA3.type"));
    }

    @Test
    public void getValueReadsNumbersAndText() {
        XSSFWorkbook book = new XSSFWorkbook();
        book.createSheet();
        addRow(book, 12.0, 1.0E7, 0.125, "text");
        XSSFRow row = book.getSheetAt(0).getRow(0);
        row.createCell(4).setCellValue(true);
        // Whole numbers lose the .0 and 1.0E7 comes out in plain digits; a boolean cell and a
        // missing cell both give an empty string.
        assertEquals("12", Main.getValue(row, 0));
        assertEquals("10000000", Main.getValue(row, 1));
        assertEquals("0.125", Main.getValue(row, 2));
        assertEquals("text", Main.getValue(row, 3));
        assertEquals("", Main.getValue(row, 4));
        assertEquals("", Main.getValue(row, 5));
    }

    @Test
    public void onlyXlsxIsAccepted() {
        try {
            Main.main(new String[]{"-file", "book.xls"});
            fail();
        } catch (RuntimeException e) {
            assertEquals("File format not supported", e.getMessage());
        }
    }

    /** createOrUpdate returns true when any part of the item failed. */
    @Test
    public void createOrUpdateReportsFailures() throws Exception {
        TcUtilsTest.login(tmp);
        Connection connection = Session.getConnection();
        DataManagementService dm = DataManagementService.getService(connection);
        SavedQueryService queries = SavedQueryService.getService(connection);
        ClassificationService classes = ClassificationService.getService(connection);
        ImanQuery query = TcUtils.getQuery(dm, queries, "Item ID");
        ImanQuery revQuery = TcUtils.getQuery(dm, queries, "零组件版本...");
        // The first map gives values per revision ID, and the second gives values for the latest
        // released revision.
        Map<String, Map<String, Map<Integer, String>>> none = Collections.emptyMap();
        HashMap<String, Map<Integer, String>> cls200 = new HashMap<String, Map<Integer, String>>();
        cls200.put("CLS200", Collections.singletonMap(2001, "x"));
        HashMap<String, Map<Integer, String>> unknownClass = new HashMap<String, Map<Integer, String>>();
        unknownClass.put("CLS999", Collections.singletonMap(1, "x"));

        assertFalse(Main.createOrUpdate(none, cls200, dm, classes, queries, query, revQuery, "P1000"));
        assertTrue(Main.createOrUpdate(none, cls200, dm, classes, queries, query, revQuery, "P9999"));
        assertTrue(Main.createOrUpdate(none, cls200, dm, classes, queries, query, revQuery, "P2000"));
        assertTrue(Main.createOrUpdate(Collections.singletonMap("Z", (Map<String, Map<Integer, String>>) cls200),
                new HashMap<String, Map<Integer, String>>(), dm, classes, queries, query, revQuery, "P1000"));
        assertTrue(Main.createOrUpdate(none, unknownClass, dm, classes, queries, query, revQuery, "P1000"));
    }

    /** A parsed map is logged entry by entry. */
    @Test
    public void printMaps() {
        StringWriter out = new StringWriter();
        // SimpleLayout writes "LEVEL - message" plus a line separator; the appender is removed at
        // the end so it collects nothing from other tests.
        Logger.getLogger(Main.class).addAppender(new WriterAppender(new SimpleLayout(), out));
        Map<Integer, String> inner = new LinkedHashMap<Integer, String>();
        inner.put(1001, "25");
        Main.printNewToDetailMap(Collections.singletonMap("CLS100", inner));
        Main.printMap(new HashMap<Integer, String>());
        Logger.getLogger(Main.class).removeAllAppenders();
        // Each key, class ID or attribute ID, is padded to 20 characters; a class line ends in "
        // :", an attribute line adds " : " and its value, and an empty map logs a single line, all
        // at WARN.
        assertEquals(String.format("WARN - %-20s :%n", "CLS100") + String.format("WARN - %-20s : 25%n", 1001)
                + String.format("WARN - The map is empty.%n"), out.toString());
    }
}

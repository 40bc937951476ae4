/*
 * Checks that CsvUtil writes rows and reads them back. The writer from getWrite puts down a header
 * row and then one row per object, and the reader from getReader returns the header and rebuilds
 * Person objects from the rows. The first test uses the default separator and charset, and the
 * second uses ";" with UTF-8. The second test also shows that writing a header again starts the
 * file over, and that readSome returns only part of the rows.
 */
package cn.sh.ideal.lib.ydl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.sh.ideal.lib.ydl.java.CsvUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvUtilTest {

    /**
     * Person has a public no-argument constructor next to the two-argument one used for writing,
     * and readAll is handed only the class.
     */
    public static class Person {
        String name;
        int age;

        public Person() {
        }

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesHeaderAndRowsThenReadsThemBack() throws Exception {
        File file = folder.newFile("people.csv");
        CsvUtil csv = new CsvUtil(file.getPath());

        // writeHeader returns the writer, so writeData can be chained onto it; rows come back in
        // list order, so index 0 is the first person written.
        csv.getWrite().writeHeader("姓名", "年龄")
                .writeData(Arrays.asList(new Person("张三", 30), new Person("Li", 7)));

        assertArrayEquals(new String[]{"姓名", "年龄"}, csv.getReader().readHeader());
        List<Person> people = csv.getReader().readAll(Person.class);
        assertEquals(2, people.size());
        assertEquals("张三", people.get(0).name);
        assertEquals(30, people.get(0).age);
        assertEquals(7, people.get(1).age);
        // GBK is the default charset
        assertEquals("姓名,年龄", Files.readAllLines(file.toPath(), Charset.forName("GBK")).get(0));
    }

    @Test
    public void headerOverwritesAndReadSomeStopsAtLineLimit() throws Exception {
        File file = folder.newFile("some.csv");
        CsvUtil csv = new CsvUtil(file.getPath(), ";", Charset.forName("UTF-8"));
        csv.getWrite().writeHeader("old").writeData(Arrays.asList(new Person("a", 1)));
        // This second writeHeader replaces what the first call wrote. The file ends up holding
        // only the new header and three rows, so its second line is "a;1" and the earlier "old"
        // header is gone.
        csv.getWrite().writeHeader("name", "age")
                .writeData(Arrays.asList(new Person("a", 1), new Person("b", 2), new Person("c", 3)));

        // With the header first and rows a, b and c after it, bounds 2 and 3 return exactly one
        // person, b, the middle row.
        List<Person> middle = csv.getReader().readSome(Person.class, 2, 3);
        assertEquals(1, middle.size());
        assertEquals("b", middle.get(0).name);
        // readAllLines without a charset decodes UTF-8, which matches the charset given to this
        // CsvUtil, and the row shows the ";" separator.
        assertEquals("a;1", Files.readAllLines(file.toPath()).get(1));
    }
}

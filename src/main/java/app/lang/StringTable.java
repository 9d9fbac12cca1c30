/*
 * Reads an XML resource file into two maps keyed by each element's name attribute. String elements
 * become text, with the literal two characters backslash-n turned into line breaks. Html elements
 * are kept as DOM nodes for callers to walk. get returns the key itself when it is missing and
 * applies String.format only when arguments are given.
 */
package app.lang;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StringTable {

    private HashMap<String, String> strings = new HashMap<>();
    private HashMap<String, Node> nodes = new HashMap<>();

    public void load(final FileHandle handle) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        Document doc = dBuilder.parse(handle.read());

        doc.getDocumentElement().normalize();

        // Matches resources elements at any depth, but only their direct children are read below.
        NodeList nList = doc.getElementsByTagName("resources");

        for (int temp = 0; temp < nList.getLength(); temp++) {

            Node nNode = nList.item(temp);

            // Text and comment nodes between entries are skipped; only element children count.
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                NodeList content = nNode.getChildNodes();

                for (int t = 0; t < content.getLength(); t++) {
                    Node l = content.item(t);
                    if (l.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) l;
                        String key = e.getAttribute("name");
                        if ("string".equals(l.getNodeName())) {
                            String value = e.getTextContent();
                            // A value written as a\nb in the file, with a literal backslash,
                            // becomes two lines.
                            value = value.replace("\\n", "\n");
                            // A repeated name overwrites the earlier entry, so the last one in the
                            // file wins.
                            strings.put(key, value);
                        } else if ("html".equals(l.getNodeName())) {
                            // Html entries go into a separate map, so has and get never see them;
                            // only getNode returns them.
                            nodes.put(key, l);
                        }
                    }
                }
            }
        }
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    public String get(String key, String... format) {
        if (strings.containsKey(key)) {
            // Without arguments the stored text is returned verbatim, so a percent sign in it is
            // never treated as a format code.
            if (format != null && format.length != 0)
                return String.format(strings.get(key), format);
            else
                return strings.get(key);
        }
        // A missing key comes back as the key itself, so a missing translation still shows some
        // text.
        return key;
    }

    public Node getNode(String key) {
        return nodes.get(key);
    }
}

/*
 * Builds a vertical scene2d layout from a DOM node by walking it recursively. Text becomes wrapped
 * labels, h1 elements become headline labels, a elements become green clickable labels, and every
 * other element becomes a nested table holding its children. Each piece takes its own left-aligned
 * row.
 */
package de.allania.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlView extends Table {
	
	/**
	 * Text nodes are trimmed, so whitespace between tags still adds an empty row. Node types other
	 * than text and element, such as comments, add nothing.
	 */
	public void addNode(Table target, Node item, Skin skin) {
		short nodeType = item.getNodeType();
		if (nodeType==Node.TEXT_NODE) {
			String textContent = item.getTextContent();
			Label label = new Label(textContent.trim(),skin);
			label.setWrap(true);
			target.add(label).left().expandX().fillX();
			target.row();
		} else {
			if (nodeType!=Node.ELEMENT_NODE) {
				return;
			}
			Element element=(Element) item;
			String tagName = element.getTagName();
			// h1 and a take getTextContent, so any markup nested inside them is flattened to plain
			// text.
			if ("h1".equals(tagName )) {
				String textContent = item.getTextContent();
				target.add(new Label(textContent,skin,"headline")).left().padTop(16).padBottom(16).expandX().fillX();
				target.row();
			} else if ("a".equals(tagName)) {
				String textContent = item.getTextContent();
				String url=element.getAttribute("href");
				Label label = new Label(textContent,skin);
				label.setColor(Color.GREEN);
				label.setAlignment(Align.left);
				label.addListener(new LinkOpenListener(this,url));
				target.add(label).left().expandX().fillX();
				target.row();
			} else {
				Table section=new Table();
				if (item.hasChildNodes()) {
					NodeList nodeList = item.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						addNode(section,nodeList.item(i),skin);
					}
					
				}
				// Each section goes into its target, in document order, on a row of its own.
				target.add(section).expandX().fillX().top().left();
				target.row();
			}
			
		}
	}

	/**
	 * A null node leaves the view empty.
	 */
	public HtmlView(Skin skin, Node node) {
		if (node==null) {
			return;
		}
		addNode(this, node,skin);
		
	}

}

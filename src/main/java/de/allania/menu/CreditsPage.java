/*
 * Builds a static, scrollable credits page once, in the constructor. A title block shows the
 * version string, followed by credit sections, a contact block and a thanks block with a clickable
 * logo grid. Everything sits in a vertical-only ScrollPane inside a SafeAreaTable that fills the
 * parent. Logos and the licence label open web addresses through addUrlListener. The mail label
 * broadcasts through MailLinkListener instead. onShow hides the shared currency bar and onHide
 * shows it again, so the bar is hidden only while this page is up.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.platform.VersionLoader;
import app.screen.Menu;
import de.allania.ui.SafeAreaTable;

public class CreditsPage extends Menu {

   private Skin skin;
   /**
    * Shared currency bar that this page hides while it is shown.
    */
   private CurrencyBar menu;
   private ScrollPane scrollPane;

   public CreditsPage(Skin skin, CurrencyBar menu) {
      this.skin = skin;
      this.menu = menu;

      // Constructing the page
      Table buttonArea = new Table();
      // Credits elements
      Table creditsArea = new Table();

      Table creditsTitle = new Table();
      // The version comes from VersionLoader, looked up for this class, and is converted with
      // toString.
      String version = "Blixa Version " + VersionLoader.getVersion(CreditsPage.class).toString();
      creditsTitle.add(new Label(version, skin)).pad(0).row();
      creditsTitle.add(new Label("Credits", skin, "headline")).padTop(32).padBottom(12).row();
      creditsTitle.add(new Label("developed by", skin)).pad(4).row();

      Image sp_logo = new Image(skin.getDrawable("spacerok_logo"));
      // Clicking the logo opens the studio site through Gdx.net.openURI.
      addUrlListener(sp_logo, "http://www.studio.example");
      creditsTitle.add(sp_logo);
      creditsArea.add(creditsTitle).padTop(8).row();

      // Credits table
      Table credits = new Table();
      credits.add(new Label("Level Design", skin, "headline")).pad(4).row();
      Label names = new Label("Jonas Weber,\nLena Hoffmann\nand You! (The Users)", skin);
      // Centre alignment keeps the multi-line name list centred within its cell.
      names.setAlignment(Align.center);
      credits.add(names).pad(4).row();

      credits.add(new Label("Programming", skin, "headline")).pad(4).padTop(36).row();
      credits.add(new Label("Paul Schneider", skin)).pad(4).row();


      credits.add(new Label("Graphics", skin, "headline")).pad(4).padTop(36).row();
      names = new Label("Paul Schneider\nLena Hoffmann", skin);
      names.setAlignment(Align.center);
      credits.add(names).pad(4).row();
      
      credits.add(new Label("Product Management", skin, "headline")).pad(4).padTop(36).row();
      credits.add(new Label("Jonas Weber", skin)).pad(4).row();
      
      credits.add(new Label("Sound Design / Music", skin, "headline")).pad(4).padTop(36).row();
      credits.add(new Label("Tim Becker", skin)).pad(4).row();
   

      credits.add(new Label("Testers:", skin, "headline")).pad(4).padTop(36).row();
      credits.add(new Label("Anna, Ben, Clara, David, Eva", skin)).pad(4).row();
      credits.add(new Label("Music:", skin, "headline")).pad(4).padTop(36).row();
      credits.add(new Label("Novalune - Rise", skin)).pad(0).row();
      credits.add(new Label("Ada Starling - Memories", skin)).pad(0).row();
      credits.add(new Label("Tom Brandt - Constellation", skin)).pad(0).row();
      
      Label link = new Label("Music licenced by: CC BY-SA 3.0", skin);
      // The licence label is clickable and opens the licence text in the browser.
      addUrlListener(link, "https://creativecommons.org/licenses/by-sa/3.0/");
      credits.add(link).pad(4).row();
      // Adds an empty row 32 units high, which acts as a spacer before the next section.
      credits.row().height(32);
      creditsArea.add(credits).padTop(60).row();

      Table contact = new Table();
      contact.add(new Label("Contact", skin, "headline")).pad(4).row();
      Label mailLink = new Label("contact@studio.example", skin);
      // The contact label does not use addUrlListener. Its click is handed to the game as a
      // broadcast mailto message.
      mailLink.addListener(new MailLinkListener());
      contact.add(mailLink).pad(4).row();
      creditsArea.add(contact).padTop(60).row();

      Table thanks = new Table();
      thanks.add(new Label("Thanks:", skin, "headline")).pad(4).padTop(12).row();
      thanks.add(new Label("To all the Users for playing, great levels and reviews!", skin)).pad(4).row();
      thanks.add(new Label("To the following fantastic open source projects we developed Blixa with:", skin)).pad(4).row();
      thanks.row().height(32);
      
      // Two-by-two grid of tool logos, with a row break after the second and fourth image. Three
      // logos get fixed sizes; the first keeps its drawable's own size.
      Table fieldTable = new Table();
      Image meta = new Image(skin.getDrawable("libgdx"));
      addUrlListener(meta, "https://libgdx.com/");
      fieldTable.add(meta).center().expand();
      Image blender = new Image(skin.getDrawable("blender"));
      addUrlListener(blender, "http://www.blender.org/");
      fieldTable.add(blender).size(198,51).center().expand().row();

      Image gimp = new Image(skin.getDrawable("gimp"));
      addUrlListener(gimp, "http://www.gimp.org/");
      fieldTable.add(gimp).size(198,77).center().expand();
      
      Image audacity = new Image(skin.getDrawable("audacity"));
      addUrlListener(audacity, "http://audacityteam.org/");
      fieldTable.add(audacity).size(198,78).center().expand().row();

      // The logo grid gets a fixed height of 200 and fills its cell.
      thanks.add(fieldTable).height(200).fill().row();
      
      thanks.add(new Label("Please recommend Blixa!", skin)).pad(4).pad(4).padTop(60).row();
      thanks.add(new Label("Thank You!", skin)).pad(4).row();
      
      creditsArea.add(thanks).padTop(60).padBottom(60).row();
      
      scrollPane = new ScrollPane(creditsArea, skin);
      // The scroll bar stays visible, and vertical scrolling is forced on even when the credits
      // fit.
      scrollPane.setFadeScrollBars(false);
      scrollPane.setForceScroll(false, true);
      // Horizontal scrolling is disabled, so the content only moves vertically.
      scrollPane.setScrollingDisabled(true, false);

      buttonArea.add(scrollPane).fill().expand().pad(8);
      SafeAreaTable root = new SafeAreaTable(buttonArea);
      root.setBackground(skin.getDrawable("modalBG"));
      root.setFillParent(true);
      // Lays the root out at once, so sizes are known before the page is first drawn.
      root.layout();
      this.addActor(root);
   }

   /**
    * Attaches a click listener that opens the given address with Gdx.net.openURI. The address is
    * captured by the anonymous listener.
    */
   private Actor addUrlListener(Actor actor, String url) {
      actor.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            Gdx.net.openURI(url);
         }
      });
      return actor;
   }

   @Override
   public String getTitle() {
      return "Credits";
   }

   @Override
   public void onHide() {
      // Restores the currency bar hidden in onShow.
      menu.setVisible(true);
   }

   @Override
   public void onShow() {
      menu.setVisible(false);
   }

}

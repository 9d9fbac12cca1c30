/*
 * Handles clicks on the credits contact label by broadcasting a mailto message through the game
 * instance.
 */
package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.KulaGame;

class MailLinkListener extends ClickListener {
   @Override
   public void clicked(InputEvent event, float x, float y) {
      KulaGame.getInstance().broadcastMessage("mailto:contact@studio.example");
   }
}

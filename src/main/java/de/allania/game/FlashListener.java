package de.allania.game;

public interface FlashListener {

}

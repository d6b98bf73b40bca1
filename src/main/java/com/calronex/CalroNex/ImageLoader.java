package com.calronex.CalroNex;

//DECLARED BY THE PLAYER FOR ITS IMAGES; THE PLAYER LOADS THEM WITH PICASSO
public class ImageLoader {
}

package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain
// MIDP Canvas; the screens that extend it call setFullScreenMode(true) themselves.
public abstract class FullCanvas extends Canvas {
}

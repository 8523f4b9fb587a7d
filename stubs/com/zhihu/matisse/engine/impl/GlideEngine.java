// Stand-in for Matisse (not served): the system picker draws its own thumbnails, so the engine
// that Matisse's own grid loads them with has nothing to do here.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}

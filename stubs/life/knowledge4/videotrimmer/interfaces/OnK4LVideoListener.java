// Stand-in for the video trimmer library, which no registry here serves: told once the video is read.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}

/*
 * Plain mutable record describing one video file's paths, names, size and date.
 */
package model;

import java.util.Date;

public class VideoFiles {
    public String path,name,displayName,thumbPath;
    public long size;
    public Date date;
}

package com.cylanor.ykvideo.database;

/**
 * 收藏的一条记录（DbUtils 实体，表与观看历史分开）：列与观看历史相同，id 为自增主键。
 */
public class VideoCListBean extends VideoHListBean {
}

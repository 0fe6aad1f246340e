/*
 * Holds one article both as a Room row in table Post and as a Parcelable, so the same object can
 * move from the RSS handler into the database and between Android components. sid is the primary
 * key and must be non-null; the other text fields may be null, and the boolean flags default to
 * false. writeToParcel and the Parcel constructor must list fields in the same order, because a
 * Parcel carries no names.
 */
package com.ixvotec.articles.articleModal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Post")
public class Post implements Parcelable {

    /**
     * This is compared with the upper-cased category text in ArticlesRssHandler, so it must stay
     * upper case or no category will match.
     */
    public static final String CATNAME_PRODUCT = "PRODUCT PAGE";

    /**
     * These are the values stored in catFlags. Each parsed post starts as CAT_ARTICLE and becomes
     * CAT_PRODUCT when it carries the product category.
     */
    public static final int CAT_ARTICLE = 0;
    public static final int CAT_PRODUCT = 1;

    /**
     * autoGenerate is false, so the caller must supply sid; ArticlesRssHandler takes it from the
     * item guid.
     */
    @PrimaryKey (autoGenerate = false)
    @NonNull
    private String sid ;

    private String title;
    private String content;
    private String author;
    private String pubDate;
    private String modDate;
    private String tnailUrl;
    private String webUrl;
    private String fullImageUrl;
    private String excerpt;
    private String searchTags;

    private int sectionId;
    /**
     * PostDao filters on this column in postsForCategory and the catflag queries.
     */
    private int catFlags ;
    private boolean storyRead;
    private boolean storyUpdated;
    private boolean storyFavorite;
    private boolean hasVideo;
    /**
     * PostDao.photoNews selects rows on this flag.
     */
    private boolean storyFeatured;
    private boolean photoNews;

    /**
     * ArticlesRssHandler builds posts through this constructor and the setters, so sid stays null
     * until a guid is read.
     */
    public Post(){ }

    public Post(String sid, String title,String content){
        this.sid = sid;
        this.title = title;
        this.content = content;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAuthor() {
        return  author;
    }

    public void setAuthor(String author){
        this.author = author;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt){
        this.excerpt = excerpt;
    }

    public String getPubDate(){
        return pubDate;
    }

    public void setPubDate(String pubDate){
        this.pubDate = pubDate;
    }

    public String getModDate(){
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String getTnailUrl(){
        return tnailUrl;
    }

    public void setTnailUrl(String tnailUrl){
        this.tnailUrl = tnailUrl;
    }

    public boolean isStoryRead() {
        return storyRead;
    }

    public void setStoryRead(boolean storyRead) {
        this.storyRead = storyRead;
    }

    public boolean isStoryUpdated() {
        return storyUpdated;
    }

    public void setStoryUpdated(boolean storyUpdated) {
        this.storyUpdated = storyUpdated;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl){
        this.webUrl = webUrl;
    }

    public String getFullImageUrl(){
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl){
        this.fullImageUrl = fullImageUrl;
    }

    public boolean isStoryFavorite() {
        return storyFavorite;
    }

    public void setStoryFavorite(boolean storyFavorite) {
        this.storyFavorite = storyFavorite;
    }

    public int getSectionId(){
        return  sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getCatFlags() {
        return catFlags;
    }

    public void setCatFlags(int catFlags){
        this.catFlags = catFlags;
    }

    public boolean getHasVideo() { return  hasVideo; }

    public void setHasVideo(boolean hasVideo) { this.hasVideo = hasVideo;}

    public boolean isStoryFeatured() { return storyFeatured; }

    public void setStoryFeatured(boolean storyFeatured) {this.storyFeatured = storyFeatured; }

    public boolean isPhotoNews() { return photoNews; }

    public void setPhotoNews(boolean photoNews) { this.photoNews = photoNews; }

    /**
     * Holds the item's categories joined by ", ".
     */
    public String getSearchTags() {
        return  searchTags;
    }

    public void setSearchTags(String searchTags) {
        this.searchTags = searchTags;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getContent(){
        return content;
    }

    public void setContent(String content){
        this.content = content;
    }


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Booleans are written as 1 or 0 ints. A new field has to be added at the same position
        // here and in Post(Parcel).
        dest.writeString(this.sid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.author);
        dest.writeString(this.pubDate);
        dest.writeString(this.modDate);
        dest.writeString(this.tnailUrl);
        dest.writeString(this.webUrl);
        dest.writeString(this.fullImageUrl);
        dest.writeString(this.excerpt);
        dest.writeString(this.searchTags);
        dest.writeInt(this.sectionId);
        dest.writeInt(this.catFlags);
        dest.writeInt( this.storyRead ? 1 : 0);
        dest.writeInt( this.storyUpdated ? 1 : 0);
        dest.writeInt( this.storyFavorite ? 1 : 0);
        dest.writeInt( this.hasVideo ? 1 : 0);
        dest.writeInt( this.storyFeatured ? 1: 0);
        dest.writeInt( this.photoNews ? 1: 0);

    }

    protected Post(Parcel in) {

        sid = in.readString();
        // A null sid becomes "", so the @NonNull primary key still holds.
        if (sid == null)
            sid = "";
        title = in.readString();
        content = in.readString();
        author = in.readString();
        pubDate = in.readString();
        modDate = in.readString();
        tnailUrl = in.readString();
        webUrl = in.readString();
        fullImageUrl = in.readString();
        excerpt = in.readString();
        searchTags = in.readString();
        sectionId = in.readInt();
        catFlags = in.readInt();
        // Any value other than 1 reads back as false.
        storyRead = in.readInt() == 1;
        storyUpdated = in.readInt() == 1;
        storyFavorite = in.readInt() == 1;
        hasVideo = in.readInt() == 1;
        storyFeatured = in.readInt()==1;
        photoNews  = in.readInt()==1;

    }

    /**
     * Android uses CREATOR to rebuild posts from a Parcel and to make typed arrays.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

}

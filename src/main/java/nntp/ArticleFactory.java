/*
 * Lets Group build each retrieved article as an Article or as a subclass of it.
 */
package nntp;

public interface ArticleFactory {
    public Article makeArticle( String header, String body);
}

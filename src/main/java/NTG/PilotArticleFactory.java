/*
 * Builds every article as a PilotArticle, so NewsRC's ThreadedGroups yield articles that can be
 * written to PDB records.
 */
package NTG;

import nntp.Article;
import nntp.ArticleFactory;

class PilotArticleFactory implements ArticleFactory {
	public Article makeArticle (String header, String text) {
		return new PilotArticle (header, text);
	}
}  // end PilotArticleFactory class declaration

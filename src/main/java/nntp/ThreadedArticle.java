/*
 * Extends Article with parent and child links, so a group's articles can form reply trees.
 * addChildArticle sets both sides of a link at once. getLevel walks the parent links upward to
 * find the depth. shareCommonAncestor compares the two articles' reference lists.
 */
package nntp;

import java.util.Enumeration;
import java.util.Vector;

public class ThreadedArticle extends Article {
	
  Vector children = new Vector();
  ThreadedArticle parent = null;

  public ThreadedArticle( String header, String body) {
    super( header, body);
  }

  public void addChildArticle( ThreadedArticle art) {
    children.addElement( art);
    art.setParentArticle( this);
  }
  
  public Enumeration getChildren() {
    return children.elements();
  }

  /**
   * Counts the parent links up to the root. A root is 0, and a child of a child is 2.
   */
  public int getLevel() {
    ThreadedArticle tmp = this.parent;
    int level = 0;
    
    while( tmp != null) {
      level++;
      tmp = tmp.getParentArticle();
    }

    return level;
  }
   
  public ThreadedArticle getParentArticle() {
    return parent;
  }

  public void setParentArticle( ThreadedArticle art) {
    parent = art;
  }

  /**
   * @param currentArticle - this article being compared
   * @return true if this article shares a common reference with the currentArticle
   */
  public boolean shareCommonAncestor( ThreadedArticle currentArticle) {
    // Fetches the other article's enumeration anew for each reference, because an Enumeration is
    // single-pass. An article with no references always gives false.
    Enumeration thisReferences = getReferences();
	
    while( thisReferences.hasMoreElements()) {
		String thisReference = (String)thisReferences.nextElement();			
		Enumeration otherReferences = currentArticle.getReferences();
      
      while (otherReferences.hasMoreElements()) {
		String otherReference = (String)otherReferences.nextElement();
        if (thisReference.equals (otherReference)) {							
			return true;
		}
      }
	}

	return false;
  }
}

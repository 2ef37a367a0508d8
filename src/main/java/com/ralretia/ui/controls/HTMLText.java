/*
 * Parses a small markup subset into nodes: b and i change a shared attribute, a with href becomes
 * a link, br becomes a break, and data becomes text. The parsed list is laid out by prepare into a
 * fresh list wrapped to a width, in which text is split at line ends and followed by breaks.
 * display measures that list with computeBounds, then draws it line by line with alignment
 * offsets. Drawing and measuring set each node's fWhere, which mouseClicked and mouseMoved use for
 * hit tests.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.TBHTMLTokenizer;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class HTMLText {
    
    /**
     * Only the first node containing the point gets the click. Returns false for a null list or
     * when nothing is hit.
     */
    public static boolean mouseClicked(DOWList nodes,MouseEvent e) {  
        if (nodes!=null) {
            for (DOWIterator it=nodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();
                if (n.contains(e.getPoint())) {
                    n.mouseClicked(e);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks each node under the point selected and clears nodes no longer under it. Returns true
     * if any node is under the point or lost its selection, so hovering on one node keeps
     * returning true on every move.
     */
    public static boolean mouseMoved(DOWList nodes, MouseEvent e,  Object[] array) {
        Node lastSelected=null;
        boolean redraw=false;
        
        if (nodes!=null) {
            for (DOWIterator it=nodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();
                if (n.fIsSelected && !n.contains(e.getPoint())) {
                    lastSelected=n;
                    n.fIsSelected=false;
                    redraw=true;
                } else if (n.contains(e.getPoint())) {
                    n.fIsSelected=true;
                    lastSelected=n;
                    redraw=true;
                }
            }
        }
        return redraw;
    }

    /**
     * Builds a new list and leaves the parsed one untouched, so the same parse can be laid out
     * again for another size.
     */
    public static DOWList prepare(DOWList nodes,GraphicContext g,Dimension size,
            TextStyle textStyle) {
        DOWList nnodes=new DOWList();
        if (nodes!=null) {
            Point where=new Point(0,0);
            FontMetrics fm=g.getFontMetrics();

            where.x=0;
            where.y=0+fm.getHeight()+1;
            
            for (DOWIterator it = nodes.iterator(); it.hasNext();) {
                Node n = (Node) it.next();
                // Each node appends its laid-out pieces to nnodes and moves where.x, so the next
                // node continues wrapping where this one ended.
                n.computeBounds(g,nnodes,size,where);
            }
        }
        return nnodes;
    }

    /**
     * Measures from the origin: each node sets fWhere and advances where, and the rectangles are
     * accumulated. The list must not be null. display uses the resulting height for vertical
     * alignment.
     */
    public static Rectangle computeBounds(DOWList nodes,GraphicContext g) {
        Rectangle r=new Rectangle(0,0,0,0);
        Point where=new Point(0,0);

        for (DOWIterator it = nodes.iterator(); it.hasNext();) {
            Node n = (Node) it.next();
            n.computeBounds(g,where);
            r.add(n.fWhere);
        }
        return r;
    }

    public static void display(DOWList nodes,GraphicContext g,Dimension size,
            TextStyle textStyle) {        
        if (nodes!=null) {
            // Bounds are measured before drawing because the vertical offset needs the total
            // height.
            Rectangle bounds = computeBounds(nodes,g);
            Point where=new Point(0,0);
            where.y=textStyle.getVerticalAlignmentOffset(g,size.height,bounds.height);
            
            // The alignment offset is added once at the start of each line, from the width of
            // the whole line (its nodes up to the next break).
            boolean lineStart=true;
            int index=0;
            for (DOWIterator it = nodes.iterator(); it.hasNext();) {
                Node n = (Node) it.next();
                if (lineStart) {
                    // Measures the line from this node up to the next break. For widths [40, 30,
                    // break, 50], the first line is 70 wide and its offset is added once, before
                    // its first node.
                    int lineWidth=0;
                    for (int i=index;i<nodes.size() && !(nodes.get(i) instanceof BreakNode);i++)
                        lineWidth+=((Node)nodes.get(i)).fWhere.width;
                    where.x+=textStyle.getHorizontalAlignmentOffset(size.width,lineWidth);
                }
                // The current color is passed as the alternate color, so text keeps it and links
                // keep it unless selected.
                n.display(g,where,g.getColor());
                // After a break the next node starts a new line; BreakNode.display has already
                // reset x to 0 before the offset is added.
                lineStart=n instanceof BreakNode;
                index++;
            }
        }
    }

    /**
     * Tokens become nodes in order. Tags that build no node, b and i, only change the shared
     * attribute, which affects text parsed after them.
     */
    public static DOWList parse(String src) throws IOException {
        DOWList dst = new DOWList();
        TextAttribute attribute = new TextAttribute();

        // Parse
        TBHTMLTokenizer html = new TBHTMLTokenizer();
        html.init(new StringReader(src));
        TBHTMLTokenizer.TBHTMLToken token;
        while ((token = html.nextToken()) != null) {
            // buildNode may read further tokens itself (for a link), so the loop resumes after
            // whatever it consumed.
            Object current = buildNode(html,token,attribute);
            if (current != null)
                dst.add(current);
        }
        System.out.println("HTMLControl: " + src + " --> " + dst.size());
        return dst;
    }

    /**
     * Returns a node, or null for tokens that only change state or are ignored.
     */
    protected static Object buildNode(TBHTMLTokenizer html,TBHTMLTokenizer.TBHTMLToken token,
            TextAttribute current) throws IOException {
        if (token.isOpenTag()) {
            if (token.getTagName().equals("b")) {
                current.add(TextAttribute.BOLD);
            }
            if (token.getTagName().equals("i")) {
                current.add(TextAttribute.ITALIC);
            }
            // Reads nested tokens up to the matching close marker, so an inner link consumes its
            // own close. If tokens run out, the link holds everything to the end.
            if (token.getTagName().equals("a")) {
                TBHTMLTokenizer.TBHTMLToken innerToken = null;
                DOWList l = new DOWList();
                while ((innerToken = html.nextToken()) != null) {
                    Object r = buildNode(html,innerToken,current);
                    if (r != null && !(r instanceof EndLinkNode))
                        l.add(r);
                    else if (r instanceof EndLinkNode) {
                        break;
                    }
                }
                URL url = null;
                try {
                    // A malformed href leaves url null, and the link then ignores clicks.
                    url = new URL(token.getTagAttribute("href"));
                } catch (MalformedURLException mue) {
                    System.out.println("could not parse url: "
                            + token.getTagAttribute("href"));
                }
                return new LinkNode(l, url);
            }
            if (token.getTagName().equals("br")) {
                return new BreakNode();
            }
        } else if (token.isCloseTag()) {
            if (token.getTagName().equals("b")) {
                current.remove(TextAttribute.BOLD);
            }
            if (token.getTagName().equals("i")) {
                current.remove(TextAttribute.ITALIC);
            }
            if (token.getTagName().equals("a")) {
                // Returned so the enclosing link loop stops. A stray close at top level is added
                // by parse but lays out to nothing.
                return new EndLinkNode();
            }
        } else if (token.isData()) {
            // The node clones current, fixing the bold and italic state at this point in the text.
            return new TextNode(token.getData(),current);
        }
        return null;
    }
    

    /**
     * fWhere is the node's bounds rectangle, set by computeBounds(g, where) or display; contains
     * tests it.
     */
    public static abstract class Node {
        public boolean fIsSelected;
        public Rectangle fWhere = new Rectangle();
        public boolean skip;

        public boolean contains(Point where) {
            return fWhere.contains(where);
        }
        
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Layout step: appends this node's laid-out form to nodes for the given width and moves
         * where.x.
         */
        public abstract boolean computeBounds(GraphicContext g,DOWList nodes,Dimension size,Point where);
        public abstract void display(GraphicContext g, Point where,Color altcolor);
        /**
         * Measuring step over already laid-out nodes: sets fWhere at where and advances where.
         */
        public abstract void computeBounds(GraphicContext g,Point where);
    }

    /**
     * fOriginalNodes keeps the parsed children so every layout starts from them, while fNodes
     * holds the children from the latest layout.
     */
    private static class LinkNode extends Node {
        public URL fUrl;
        public DOWList fNodes;
        public DOWList fOriginalNodes;

        public LinkNode(DOWList nodes, URL url) {
            fUrl=url;
            fNodes=nodes;
            fOriginalNodes=nodes;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (fUrl!=null) {
                System.out.println("URL: " + fUrl);
                try {
                    // Opens the URL through GameHelper; an IOException is only printed.
                    GameHelper.showURL(fUrl);
                } catch (IOException ex) {
                    System.err.println("Exception caught:" + ex);
                }
            }
        }

        @Override
        public boolean computeBounds(GraphicContext g,DOWList nodes,Dimension size,Point where) {
            DOWList nnodes=new DOWList();
            for (DOWIterator it=fOriginalNodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();                
                n.computeBounds(g,nnodes,size,where);
            }
            // The wrapped children replace fNodes and the link is added as a single node, so
            // drawing and hit testing go through it.
            fNodes=nnodes;
            
            nodes.addLast(this);
            return true;
        }
        
        /**
         * A link is hit when one of its laid-out children is hit, so a link wrapped over two lines
         * does not claim the space between its pieces.
         */
        @Override
        public boolean contains(Point where) {
            for (DOWIterator it=fNodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();
                if (n.contains(where))
                    return true;
            }
            return false;
        }

        @Override
        public void display(GraphicContext g,Point where,Color color) {
            for (DOWIterator it=fNodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();
                // Selected links draw red; otherwise the passed color is used, or blue when it is
                // null.
                if (fIsSelected)
                    color=Color.red;
                else
                    color=(color==null)?Color.blue:color;

                n.display(g,where,color);
                
                // Text children are underlined across their full width at the baseline recorded
                // when they were drawn.
                if (!(n instanceof BreakNode)) {
                    if (n instanceof TextNode) {
                        int bl=((TextNode)n).getBaseline();
                        Color old=g.getColor();
                        g.setColor(color);
                        g.drawLine(n.fWhere.x,bl,n.fWhere.x+n.fWhere.width,bl);
                        g.setColor(old);
                    }
                }
            }
        }
        
        @Override
        public void computeBounds(GraphicContext g,Point where) {
            // Bounds restart each time and grow over every child measured with the shared where.
            fWhere=new Rectangle();
            for (DOWIterator it=fNodes.iterator();it.hasNext();) {
                Node n=(Node)it.next();
                n.computeBounds(g,where);
                fWhere.add(n.fWhere);
            }
        }
    }

    /**
     * Marker produced for a closing <code>/a</code> tag. It ends the collection
     * of the nodes of the enclosing <code>LinkNode</code> while parsing, and
     * adds nothing during the prepare phase.
     */
    private static class EndLinkNode extends Node {
        @Override
        public void computeBounds(GraphicContext g,Point where) {}

        @Override
        public boolean computeBounds(GraphicContext g,DOWList nodes,Dimension size,Point where) {
            return false;
        }

        @Override
        public void display(GraphicContext g,Point where,Color altcolor) {}
    }

    private static class TextNode extends Node {
        public TextAttribute fAttribute;
        public String fText;
        public int fBaseline;

        /**
         * Clones the attribute so later b or i tags during parsing do not change this node.
         */
        public TextNode(String str,TextAttribute attr) {
            try {
                fAttribute = (TextAttribute) attr.clone();
            } catch (CloneNotSupportedException cnse) {
                System.out.println("Can't clone: " + cnse.getMessage());
            }
            fText = str;
        }
        
        /**
         * Splits fText into words and single spaces, keeping the spaces, and fills the line
         * greedily from where.x. When a word would pass the width, the text so far becomes a node
         * followed by a break, and the word starts the next line at x 0. For example, with width
         * 40 and 10-pixel characters, "aa bb" yields "aa ", a break, and then "bb", leaving
         * where.x at 20.
         */
        @Override
        public boolean computeBounds(GraphicContext g,DOWList nodes,Dimension size,Point where) {
            int wherex = where.x;
            int margin = 0;
            int width = size.width;
            
            FontMetrics fm = g.getFontMetrics();
            
            StringTokenizer tokenizer = new StringTokenizer(fText," ",true);
            int nbWords = tokenizer.countTokens();
            
            fAttribute.install(g);
            StringBuffer buf = new StringBuffer();
            String lineText = null;
            
            for (int j = 0; j < nbWords; j++) {
                String oneWord = tokenizer.nextToken();
                if (!oneWord.equals(" ")) {
                    lineText = buf.toString() + oneWord;
                    if (wherex + fm.stringWidth(lineText) > width - margin) {
                        // add current text node (up to last valid token)
                        nodes.add(new TextNode(buf.toString(),fAttribute));
                        // add a line break
                        nodes.add(new BreakNode());
                        // init wherex to left margin
                        wherex = 0;
                        
                        buf.setLength(0);
                    }
                    buf.append(oneWord);
                } else { // this is a space
                    buf.append(oneWord);
                }
            }
            
            // check if we need to break the word itself
            lineText = buf.toString();
            // A remainder that still reaches the width is cut character by character. With width
            // 40 and 10-pixel characters, "abcdefghij" gives "abcd", a break, "efgh", a break, and
            // then "ij".
            if (wherex + fm.stringWidth(lineText) >= width - margin) {
                buf.setLength(0);
                // compute the list of TextNodes necessary to enclose lineText
                int len = lineText.length();
                for (int i = 0; i < len; i++) {
                    buf.append(lineText.charAt(i));
                    if (wherex + fm.stringWidth(buf.toString()) >= width - margin) {
                        // add current text node
                        nodes.add(new TextNode(buf.toString(),fAttribute));
                        // add a line break
                        nodes.add(new BreakNode());
                        // init wherex to left margin
                        wherex = 0;
                        buf.setLength(0);
                    }
                }
            }
            
            // add remaining text
            nodes.add(new TextNode(buf.toString(),fAttribute));
            // where.x ends after the last piece, so the next node continues on the same line.
            wherex += fm.stringWidth(buf.toString());
            fAttribute.remove(g);
            where.x=wherex;

            return true;
        }
        
        /**
         * Holds a value only after display or computeBounds(g, where) has run.
         */
        public int getBaseline() {
            return fBaseline;
        }

        /**
         * Draws with where.y as the text baseline and records a box one font height tall starting
         * one ascent above it. Advances where.x by the text width, so consecutive nodes sit side
         * by side.
         */
        @Override
        public void display(GraphicContext g,Point where,Color altcolor) {
            fAttribute.install(g);
            Color old = null;
            if (altcolor!=null) {
                old=g.getColor();
                g.setColor(altcolor);
            }

            g.drawString(fText,where.x,where.y);

            // add to selectables
            FontMetrics fm = g.getFontMetrics();
            fWhere.x = where.x;
            // The underline for links sits two pixels below the drawing baseline.
            fBaseline = where.y + 2;
            fWhere.y = where.y - fm.getAscent();
            fWhere.width = g.getFontMetrics().stringWidth(fText);
            fWhere.height = fm.getHeight();
           
            where.x += fWhere.width;
            
            if (old != null)
            	g.setColor(old);
            fAttribute.remove(g);
        }
       
        /**
         * Sets the same bounds that display records, without drawing and without installing this
         * node's attribute.
         */
        @Override
        public void computeBounds(GraphicContext g,Point where) {
            // add to selectables
            FontMetrics fm = g.getFontMetrics();
            fWhere.x = where.x;
            fBaseline = where.y + 2;
            fWhere.y = where.y - fm.getAscent();
            fWhere.width = g.getFontMetrics().stringWidth(fText);
            fWhere.height = fm.getHeight();
           
            where.x += fWhere.width;
        }
    }

    /**
     * In layout it adds itself and returns x to the left edge. When measuring or drawing it also
     * moves down one font height.
     */
    private static class BreakNode extends Node {
        @Override
        public boolean computeBounds(GraphicContext g,DOWList nodes,Dimension size,Point where) {
            nodes.addLast(this);
            where.x = 0;
            return false;
        }

        @Override
        public void display(GraphicContext g,Point where,Color altcolor) {
            where.x = 0;
            where.y += g.getFontMetrics().getHeight();
        }
        
        @Override
        public void computeBounds(GraphicContext g,Point where) {
            where.x = 0;
            where.y += g.getFontMetrics().getHeight();
        }
    }

    /**
     * Holds a bit set of BOLD, ITALIC and UNDERLINED plus an optional face, size delta and colors.
     * install applies these to a context and saves the prior font and color for remove.
     */
    private static class TextAttribute implements Cloneable {
        public static final int NORMAL = 0;
        public static final int BOLD = 0x01;
        public static final int ITALIC = 0x02;
        public static final int UNDERLINED = 0x04;

        public int fAttribute;
        public int fSize;
        public String fFace;
        public Color fColor;
        public Color fOldColor;
        public Color fBlockColor;
        public Font fOldFont;

        public void inherit(TextAttribute other) {
            fAttribute = other.fAttribute;
            fSize = other.fSize;
            fFace = other.fFace;
            fColor = other.fColor;
        }

        /**
         * Object.clone makes a shallow copy: int fields are copied, while Color and Font fields
         * are shared.
         */
        public Object clone() throws CloneNotSupportedException {
            return (super.clone());
        }

        /**
         * Bits are set and cleared, not counted, so in <b><b>x</b>y</b> the inner close already
         * makes y non-bold.
         */
        public void add(int att) {
            fAttribute |= att;
        }

        public void remove(int att) {
            fAttribute &= ~att;
        }

        public void setAttribute(int att) {
            fAttribute = att;
        }

        public void setSize(int size) {
            fSize = size;
        }

        public void blockColor(Color c) {
            fBlockColor = c;
        }

        public void setColor(Color c) {
            fColor = c;
        }

        public void addSize(int size) {
            fSize += size;
        }

        /**
         * Existing style bits are kept and requested ones are added only when missing, so ITALIC
         * on a bold font gives bold italic. A new font is made only when the style changes, a face
         * is set, or the size delta is positive.
         */
        public void install(GraphicContext g) {
            fOldFont = g.getFont();
            
            int oldattr = fOldFont.getStyle();
            int attr = oldattr;
            // Compute font only when new attributes are added
            if ((fAttribute & BOLD) != 0 && (oldattr & Font.BOLD) == 0)
                attr += Font.BOLD;
            if ((fAttribute & ITALIC) != 0 && (oldattr & Font.ITALIC) == 0)
                attr += Font.ITALIC;
            // With no attribute bits, any style on the current font is dropped, including a style
            // that HTMLControl.paint installed from the text style.
            if (fAttribute ==0 && oldattr!=0)
            	attr = Font.PLAIN;
            
            if (attr != oldattr || fFace != null || fSize > 0)
            	 g.setFont(Font.newFont(fFace==null?fOldFont.getName():
            		 	fFace,attr,fOldFont.getSize()+fSize));

            // A block color takes precedence over the plain color. The old color is saved only
            // when one of them is applied.
            if (fColor != null && fBlockColor == null) {
                fOldColor = g.getColor();
                g.setColor(fColor);
            } else if (fBlockColor != null) {
                fOldColor = g.getColor();
                g.setColor(fBlockColor);
            }
        }

        /**
         * Restores the font saved by install, so install must come first.
         */
        public void remove(GraphicContext g) {
            g.setFont(fOldFont);

            // fOldColor is never cleared, so once a color has been saved it is restored on every
            // later remove.
            if (fOldColor != null)
                g.setColor(fOldColor);
        }
    }
}

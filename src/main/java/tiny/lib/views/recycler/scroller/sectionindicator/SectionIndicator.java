package tiny.lib.views.recycler.scroller.sectionindicator;

/**
 * The bubble beside a fast scroller that names the section being scrolled to.
 */
public interface SectionIndicator {
    void animateAlpha(float targetAlpha);
}

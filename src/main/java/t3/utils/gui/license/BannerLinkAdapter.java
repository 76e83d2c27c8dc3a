/*
 * Opens a banner's Link through WidgetUtils.openLink when the link is selected. LicenseBanner
 * attaches one instance to the description link in each banner body.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.WidgetUtils;

class BannerLinkAdapter extends SelectionAdapter {
    final Link link;
    final LicenseBanner banner;

    BannerLinkAdapter(LicenseBanner banner, Link link) {
        this.banner = banner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        WidgetUtils.openLink(this.link);
    }
}

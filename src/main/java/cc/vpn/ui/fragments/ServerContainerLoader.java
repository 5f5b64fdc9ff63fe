package cc.vpn.ui.fragments;

import android.content.Context;

import cc.vpn.domain.VpnServerContainer;
import cc.vpn.ui.loader.EntityLoader;
import app.state.ServerRepository;

class ServerContainerLoader extends EntityLoader {
    final ServerListFragment fragment;

    ServerContainerLoader(ServerListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public Object loadInBackground() {
        return getServerContainer();
    }

    public VpnServerContainer getServerContainer() {
        // Returns null when the fragment is detached from its activity, so loadInBackground can yield a
        // null container.
        if (fragment.getActivity() == null) return null;

        return ServerRepository.loadContainer(fragment.getDatabase());
    }
}

/*
 * Supplies a grid with one cell per bodyguard, showing its name and an icon fetched over the
 * network. getView reuses recycled cells through a BodyguardHolder kept in the view's tag. It then
 * fills in the name and passes the icon path to ResourceUtils.putImage, together with the shared
 * Volley image loader and a placeholder resource; the path is built from the server base URL and
 * the bodyguard's icon name.
 */
package it.ixdevex.muam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Bodyguard;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.ResourceUtils;

import java.util.List;

public class BodyguardGridViewAdapter extends BaseAdapter
{
    private LayoutInflater layoutInflater;
    private List<Bodyguard> bodyguards;

    /**
     * Base URL that NetUtils.composePath joins with each bodyguard's icon name in getView.
     */
    private String serverNomaUrl;

    public BodyguardGridViewAdapter(Context context, List<Bodyguard> bodyguards, String serverNomaUrl)
    {
        this.bodyguards = bodyguards;
        this.serverNomaUrl = serverNomaUrl;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return bodyguards.size();
    }

    @Override
    public Bodyguard getItem(int position)
    {
        return bodyguards.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        BodyguardHolder holder;
        // A null view means the grid has no recycled cell to offer, so the layout is inflated and
        // its child lookups are cached in a holder once; otherwise the cached holder is read back
        // from the tag.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.element_bodyguard, null);

            holder = new BodyguardHolder(view);
            view.setTag(holder);

        } else
        {
            holder = (BodyguardHolder) view.getTag();
        }

        Bodyguard b = bodyguards.get(position);

        holder.name.setText(b.getBodyguardName());
        ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
        String imageName = NetUtils.composePath(serverNomaUrl, b.getBodyguardIcon());
        ResourceUtils.putImage(imageName, holder.image, imageLoader,
                -1,
                R.mipmap.map_fotoplaceholder);
        return view;
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so an id follows list order rather than a particular
        // bodyguard.
        return position;
    }


    class BodyguardHolder {
        TextView name;
        CustomNetworkImageView image;

        public BodyguardHolder (View v) {
            name = v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);

        }
    }
}

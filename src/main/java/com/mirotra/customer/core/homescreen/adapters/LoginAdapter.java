/*
 * Shows a single login prompt row that opens the login screen when tapped. The host activity given
 * to the constructor is passed into each holder and used for navigation.
 */
package com.mirotra.customer.core.homescreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.utils.StringResources;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class LoginAdapter extends RecyclerView.Adapter {

    private final FragmentActivity host;
    public LoginAdapter(FragmentActivity host) {
        this.host = host;
    }

    @Override
    public LoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_screen_login_li, parent, false);
        return new LoginViewHolder(view, host);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLoginItem((LoginViewHolder) holder, position);
    }

    public void bindLoginItem(LoginViewHolder holder, int position) {
        // The text is set again on every bind, so a recycled holder always shows the login prompt.
        holder.loginText.setText(StringResources.getString(R.string.homescreen_login));
    }

    @Override
    public int getItemCount() { return 1; }

    public static class LoginViewHolder extends RecyclerView.ViewHolder {
        TextView loginText;

        public LoginViewHolder(View view, FragmentActivity host) {
            super(view);
            loginText = view.findViewById(R.id.homescreen_login);
            // The host is captured in the lambda, and the handler is static, so the holder keeps
            // no reference to the adapter.
            view.setOnClickListener(v -> onLoginClicked(host, v));
        }

        private static void onLoginClicked(FragmentActivity host, View view) {
            Navigator.openLogin(host);
        }
    }
}

// Stand-in for the realtime database client's value listener (see Telteria).
package com.telteria.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(TelteriaError telteriaError);
}

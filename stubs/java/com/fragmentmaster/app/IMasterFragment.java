// Stand-in for FragmentMaster (com.fragmentmaster.app): a fragment that lives on a FragmentMaster's stack.
package com.fragmentmaster.app;

public interface IMasterFragment {

    void finish();
}

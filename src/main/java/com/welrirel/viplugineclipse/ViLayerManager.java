/*
 * Lazily created singleton that maps layer ids to ViLayer objects and tracks which one is current.
 * Switching the current layer through activateLayer or createLayer also asks the buffer evaluator
 * to redraw the last search highlights. It also carries the window's EditorManager and the
 * full-version flag set when emulation loads.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.LayerInformation;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.util.HashMap;
import java.util.Map;

public class ViLayerManager {
	private EditorManager editorManager;
	private final Map<String,ViLayer> layers = new HashMap<String,ViLayer>();
	/**
	 * Empty string means no current layer; getCurrentLayer then returns null unless a layer is
	 * stored under that id.
	 */
	private String _currentLayerId = "";
	private static ViLayerManager _manager = null;
	
	private static boolean _fullVersion = false;
	
	private ViLayerManager() {
		
	}
	
	public static ViLayerManager getInstance() {
		if (_manager == null) 
			_manager = new ViLayerManager();
		return _manager;
	}
	
	/**
	 * Only switches to a layer that already exists; an unknown or already current id leaves
	 * everything unchanged. Returns false on every path.
	 */
	public boolean activateLayer(String layerId) {
		Activator.getDefault().debug("ViLayerManager: activate layer: " + layerId);
		if (! _currentLayerId.equals(layerId) ) {
			ViLayer currViLayer = getLayerById(layerId);
			if (currViLayer != null) {
				_currentLayerId = layerId;
				BufferEvaluator.getInstance().rehighlightLastSearch();
			}
		}
		return false;
	}
	
	/**
	 * Reuses the layer stored under layerId if there is one, otherwise builds one from info, and
	 * makes it current. When layerId is already current, info is ignored and the existing current
	 * layer is returned.
	 */
	public ViLayer createLayer(String layerId,LayerInformation info) {
		Activator.getDefault().debug("ViLayerManager: create layer: " + layerId);
		
		if (! _currentLayerId.equals(layerId) ) {
			ViLayer currViLayer = getLayerById(layerId);
			if (currViLayer == null){
				currViLayer = new ViLayer(info);
				layers.put(layerId, currViLayer);
			}
			_currentLayerId = layerId;
			BufferEvaluator.getInstance().rehighlightLastSearch();
		}
		return getCurrentLayer();
	}
	
	public void removeAllLayers() {
		for(ViLayer layer : layers.values())
			layer.unLoad();
		// Dropping the singleton makes the next getInstance start a fresh manager with no layers
		// and no editor manager; the static full-version flag survives.
		_manager = null;
	}
	
	public void removeViLayer(String layerId) {
		ViLayer viLayer = getLayerById(layerId);
		if (viLayer != null) {
			viLayer.unLoad();
			layers.remove(layerId);
			if(_currentLayerId.equals(layerId))
				_currentLayerId = "";
		}
	}
	
	public ViLayer getLayerById(String layerId) {
		return layers.get(layerId);
	}
	
	public ViLayer getCurrentLayer() {
		return getLayerById(_currentLayerId);
	}

	public void setEditorManager(EditorManager editorManager) {
		this.editorManager = editorManager;
	}

	public EditorManager getEditorManager() {
		return editorManager;
	}

	public void setFullVersion(boolean fullVersion) {
		_fullVersion = fullVersion;
	}

	public boolean isFullVersion() {
		return _fullVersion;
	}

}

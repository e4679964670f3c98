/*
 * Script de cliente de los XTags de p01 (p01.exe.ejie.taglibs.xtags): los objetos y funciones que
 * llama el JavaScript que escriben los tags. Las páginas lo cargan con
 * <script src="<contexto>/js/p01xtags.js"></script> antes de los tags.
 */

// ---------------------------------------------------------------- elementos de la página

/** gE(id) busca en el documento; gE(padre, id) busca dentro del elemento padre. */
function gE(padre, id) {
	if (arguments.length == 1) return document.getElementById(padre);
	if (padre == null) return document.getElementById(id);
	if (padre.id == id) return padre;
	return padre.querySelector('[id="' + id + '"]');
}

/** Todos los elementos con ese id dentro del padre (varios comparten id en listas y checkLists). */
function _gEAll(padre, id) {
	return (padre || document).querySelectorAll('[id="' + id + '"]');
}

/** El primer antecesor (o el propio elemento) con el id indicado. */
function getParentSection(el, id) {
	for (var e = el; e != null; e = e.parentNode)
		if (e.id == id) return e;
	return null;
}

// ---------------------------------------------------------------- XML

function _escXML(texto) {
	return String(texto).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
		.replace(/'/g, '&apos;').replace(/"/g, '&quot;');
}

function XMLAttribute(name, value) {
	this.name = name;
	this.value = (value == null ? '' : value);
}
XMLAttribute.prototype.toString = function() {
	return this.name + "='" + _escXML(this.value) + "'";
};

/** Nodo XML; un texto que empieza por <![CDATA[ se escribe tal cual. */
function XMLNode(name, text) {
	this.name = name;
	this.nodeText = (text == null ? null : text);
	this.attributes = [];
	this.nodes = [];
}
XMLNode.prototype.addNode = function(node) {
	if (node != null) this.nodes.push(node);
};
XMLNode.prototype.addAttribute = function(attribute) {
	this.attributes.push(attribute);
};
XMLNode.prototype.toString = function() {
	var s = '<' + this.name;
	for (var i = 0; i < this.attributes.length; i++) s += ' ' + this.attributes[i];
	var texto = (this.nodeText == null ? '' : String(this.nodeText));
	if (texto == '' && this.nodes.length == 0) return s + '/>';
	s += '>' + (texto.indexOf('<![CDATA[') == 0 ? texto : _escXML(texto));
	for (var j = 0; j < this.nodes.length; j++) s += this.nodes[j];
	return s + '</' + this.name + '>';
};

/** Nodo name con el XML que la función fnName devuelve para cada div de la lista. */
function getNodeListFromDivs(list, name, fnName) {
	var node = new XMLNode(name);
	for (var i = 0; list != null && i < list.length; i++) node.addNode(window[fnName](list[i]));
	return node;
}

// ---------------------------------------------------------------- XTag: los controles de un div

function XTag(div) {
	this.div = div;
}
/** Valor del control: texto de un campo, {codigo, descripcion} de un select, o el propio div. */
XTag.prototype.getElement = function(id) {
	var el = gE(this.div, id);
	if (el == null) return null;
	if (el.tagName == 'SELECT') {
		var sel = new Array();
		var opt = el.selectedIndex >= 0 ? el.options[el.selectedIndex] : null;
		sel['codigo'] = opt ? opt.value : '';
		sel['descripcion'] = opt ? opt.text : '';
		return sel;
	}
	if (el.tagName == 'INPUT' || el.tagName == 'TEXTAREA') return String(el.value);
	return el;
};
/** El elemento; si varios comparten el id, la lista de todos. */
XTag.prototype.getElementTag = function(id) {
	var els = _gEAll(this.div, id);
	if (els.length == 0) return null;
	return els.length == 1 ? els[0] : els;
};
/** Los divs childId de la lista listId. */
XTag.prototype.getElementList = function(listId, childId) {
	var list = gE(this.div, listId);
	return list == null ? [] : _gEAll(list, childId);
};

// ---------------------------------------------------------------- calendario

var _p01Meses = {
	cast: ['Enero', 'Febrero', 'Marzo', 'Abril', 'Mayo', 'Junio', 'Julio', 'Agosto', 'Septiembre', 'Octubre', 'Noviembre', 'Diciembre'],
	eus: ['Urtarrila', 'Otsaila', 'Martxoa', 'Apirila', 'Maiatza', 'Ekaina', 'Uztaila', 'Abuztua', 'Iraila', 'Urria', 'Azaroa', 'Abendua']
};

/**
 * Muestra junto al ancla un calendario del mes (el de la fecha dada, la del campo o la actual);
 * al pulsar un día escribe dd/mm/aaaa en el campo.
 */
function showCalendar2(anchorId, lang, input, showYearNav, d, m, y) {
	var fecha = new Date();
	var partes = input && input.value ? input.value.split('/') : null;
	if (y != null) fecha = new Date(y, m - 1, d);
	else if (partes && partes.length == 3) fecha = new Date(partes[2], partes[1] - 1, partes[0]);
	var cal = document.getElementById('p01Calendario');
	if (cal == null) {
		cal = document.createElement('div');
		cal.id = 'p01Calendario';
		cal.style.cssText = 'position:absolute;background:#fff;border:1px solid #000;padding:2px;z-index:100';
		document.body.appendChild(cal);
	}
	var ancla = document.getElementsByName(anchorId)[0];
	if (ancla) {
		var r = ancla.getBoundingClientRect();
		cal.style.left = (r.left + window.scrollX) + 'px';
		cal.style.top = (r.bottom + window.scrollY) + 'px';
	}
	cal.style.display = '';
	var meses = _p01Meses[lang] || _p01Meses.cast;
	var pintar = function(anio, mes) {
		var html = '<table><tr><td><a href="#" data-nav="-1">&lt;</a></td><td colspan="5" align="center">'
			+ meses[mes] + ' ' + anio + '</td><td><a href="#" data-nav="1">&gt;</a></td></tr>';
		if (showYearNav) html += '<tr><td><a href="#" data-nav="-12">&lt;&lt;</a></td><td colspan="5"></td><td><a href="#" data-nav="12">&gt;&gt;</a></td></tr>';
		var primero = (new Date(anio, mes, 1).getDay() + 6) % 7, dias = new Date(anio, mes + 1, 0).getDate();
		html += '<tr>';
		for (var i = 0; i < primero; i++) html += '<td></td>';
		for (var dia = 1; dia <= dias; dia++) {
			html += '<td><a href="#" data-dia="' + dia + '">' + dia + '</a></td>';
			if ((primero + dia) % 7 == 0) html += '</tr><tr>';
		}
		cal.innerHTML = html + '</tr></table>';
		cal.onclick = function(ev) {
			var a = ev.target;
			if (a.getAttribute('data-nav')) {
				var n = new Date(anio, mes + parseInt(a.getAttribute('data-nav'), 10), 1);
				pintar(n.getFullYear(), n.getMonth());
			} else if (a.getAttribute('data-dia')) {
				var dd = a.getAttribute('data-dia'), mm = String(mes + 1);
				input.value = (dd.length < 2 ? '0' : '') + dd + '/' + (mm.length < 2 ? '0' : '') + mm + '/' + anio;
				cal.style.display = 'none';
			}
			return false;
		};
	};
	pintar(fecha.getFullYear(), fecha.getMonth());
}

// ---------------------------------------------------------------- editor HTML

/** Editor HTML sobre la ventana de un iframe (el tag edit lo crea con el nombre del iframe). */
function Editor(frame) {
	this.frame = frame;
	this.editMode = true;
}
Editor.prototype._doc = function() {
	return this.frame.document;
};
Editor.prototype.setHTML = function(html) {
	var doc = this._doc();
	doc.open();
	doc.write('<html><body>' + html + '</body></html>');
	doc.close();
	doc.designMode = 'on';
	this.editMode = true;
};
Editor.prototype.getHTML = function() {
	var body = this._doc().body;
	return this.editMode ? body.innerHTML : body.textContent;
};
Editor.prototype.format = function(command, value) {
	this.frame.focus();
	this._doc().execCommand(command, false, value == null ? null : value);
};
Editor.prototype.createLink = function() {
	var url = window.prompt('URL', 'http://');
	if (url) this.format('createLink', url);
};
/** true: edición visual; false: se edita el código HTML como texto. */
Editor.prototype.setEditMode = function(edit) {
	var body = this._doc().body;
	if (edit && !this.editMode) body.innerHTML = body.textContent;
	else if (!edit && this.editMode) body.textContent = body.innerHTML;
	this.editMode = edit;
};

// ---------------------------------------------------------------- pestañas

/** Tabs(nombre, pestaña1, pestaña2...): las filas tab<Nombre><Pestaña> y los menús menu<Nombre><Pestaña>. */
function Tabs(name) {
	this.name = name;
	this.tabs = Array.prototype.slice.call(arguments, 1);
}
Tabs.prototype.selectTab = function(tab) {
	for (var i = 0; i < this.tabs.length; i++) {
		var sel = (this.tabs[i] == tab);
		var fila = document.getElementById('tab' + this.name + this.tabs[i]);
		var menu = document.getElementById('menu' + this.name + this.tabs[i]);
		if (fila) fila.style.display = sel ? '' : 'none';
		if (menu) menu.style.fontWeight = sel ? 'bold' : 'normal';
	}
};

// ---------------------------------------------------------------- llamadas RPC

function Parameter(name, type, value) {
	this.name = name;
	this.type = type;
	this.value = value;
}
Parameter.prototype.toString = function() {
	var v = (this.value == null ? 'null' : String(this.value));
	return "<param name='" + _escXML(this.name) + "' type='" + this.type + "'>"
		+ (this.type == 'XML' ? v : _escXML(v)) + '</param>';
};

function FunctionElement(name) {
	this.name = name;
	this.params = [];
}
FunctionElement.prototype.addParam = function(param) {
	this.params.push(param);
};
FunctionElement.prototype.toString = function() {
	return "<function name='" + _escXML(this.name) + "'>" + this.params.join('') + '</function>';
};

function RPC(module) {
	this.module = module;
	this.functions = [];
}
RPC.prototype.addFunction = function(f) {
	this.functions.push(f);
};
RPC.prototype.toString = function() {
	return "<rpcCall module='" + _escXML(this.module == null ? '' : this.module) + "'>" + this.functions.join('') + '</rpcCall>';
};

/** Formulario del tag rpcForm: envía la llamada en xmlRPC y los datos de protocolo en xmlRPCProtocolData. */
function RPCForm(name) {
	this.name = name;
	this.protocolData = [];
}
RPCForm.prototype.addProtocolData = function(name, value) {
	this.protocolData.push([name, value]);
};
RPCForm.prototype.sendRPCCall = function(rpc) {
	var form = document.forms[this.name];
	form.elements['xmlRPC'].value = rpc.toString();
	var datos = '';
	for (var i = 0; i < this.protocolData.length; i++)
		datos += "<entry key='" + _escXML(this.protocolData[i][0]) + "'>" + _escXML(this.protocolData[i][1]) + '</entry>';
	form.elements['xmlRPCProtocolData'].value = datos ? '<xmap>' + datos + '</xmap>' : '';
	// Con un iframe oculto en el formulario la respuesta va a él y la página no cambia
	var iframe = form.getElementsByTagName('iframe')[0];
	if (iframe) form.target = iframe.name;
	form.submit();
};

// ---------------------------------------------------------------- paginador del buscador

/** Navegación del tag search: llama a las funciones de paginado del ejecutor RPC (SearchRPCExec). */
function SearchNav(form, module, searchId) {
	this.form = form;
	this.module = module;
	this.searchId = searchId;
}
SearchNav.prototype._send = function(fn, pagina) {
	var rpc = new RPC(this.module);
	var f = new FunctionElement(fn);
	f.addParam(new Parameter('name', 'String', this.searchId));
	if (pagina != null) f.addParam(new Parameter('pageNum', 'int', pagina));
	rpc.addFunction(f);
	this.form.sendRPCCall(rpc);
};
SearchNav.prototype.prevPg = function() { this._send('buscadorPrevPg'); };
SearchNav.prototype.nextPg = function() { this._send('buscadorNextPg'); };
SearchNav.prototype.pg = function(n) { this._send('buscadorPg', n); };

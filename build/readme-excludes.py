#!/usr/bin/env python3
"""Checks that the README's exclusion list and pom.xml's agree (exit 1 when not)."""
import re, sys, os
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
pom = {e for e in re.findall(r'<exclude>([^<]+)</exclude>', open('pom.xml').read()) if e.endswith(('.kt', '.java'))}
readme = open('README.md').read()
part = readme.split('## Not in the build yet', 1)[1].split('\n## ', 1)[0]
listed = set(re.findall(r'`([^`]+\.(?:kt|java))`', part))
for name in sorted(pom - listed): print('in pom.xml, not in README:', name)
for name in sorted(listed - pom): print('in README, not in pom.xml:', name)
sys.exit(1 if pom != listed else 0)
